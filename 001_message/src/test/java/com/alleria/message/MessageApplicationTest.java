/*
 * Boots the message application with MockMvc and points it at two local servers: a GreenMail SMTPS
 * server and a JDK HttpServer that answers like the Aliyun SMS API. The dynamic property method
 * starts the SMS server and feeds both ports into the configuration before the context is built.
 * The tests call the /sendmsg and /sendEmail endpoints, and also call MessageUtil's static methods
 * directly. Each test then checks what the matching server received. The SMS server's recorded
 * query and its answer status are static fields shared by the handler and the tests.
 */
package com.alleria.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alleria.message.dto.PhoneCodeReqDTO;
import com.alleria.message.properties.PhoneCodeProperties;
import com.alleria.message.properties.XdapEmailProperties;
import com.alleria.message.service.MessageUtil;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class MessageApplicationTest {

    /**
     * Per-method lifecycle is off, so one SMTPS server on a free port serves the whole class and
     * received mails pile up across tests; the registered user's address is the sender the mail
     * test expects.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTPS.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("noreply@message.local", "secret"))
            .withPerMethodLifecycle(false);

    /* GreenMail's SMTPS answers with its own self-signed certificate: trust that one alone */
    static {
        // The key store comes from the GreenMail jar's own resources, so no file in this project
        // is needed.
        try (InputStream in = GreenMailExtension.class.getResourceAsStream("/greenmail.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers and a default random source: this context only acts as a TLS client.
            context.init(null, trust.getTrustManagers(), null);
            // setDefault replaces the JVM-wide default, so every TLS connection opened afterwards
            // in this JVM trusts only the certificates loaded above.
            SSLContext.setDefault(context);
        } catch (Exception e) {
            // A failure here stops the class from loading, so no test runs at all rather than each
            // failing later on a handshake.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** plays the Aliyun SMS API: records the query of the last call and answers with the status set here */
    static HttpServer sms;
    /**
     * Keys are kept raw and values URL-decoded; the handler clears the map on each call, so it
     * holds only the most recent request.
     */
    static Map<String, String> lastQuery = new HashMap<>();
    /**
     * Any status other than 200 makes the stub send the error body with that status; it stays as
     * the last test left it, so each SMS test sets it first.
     */
    static int answerStatus = 200;

    /**
     * Runs before the application context is created, which is why the stub is started here: its
     * port must be known when the properties are added.
     */
    @DynamicPropertySource
    static void endpoints(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the OS pick a free port, read back below through getAddress.
        sms = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        sms.createContext("/", exchange -> {
            lastQuery.clear();
            // Each pair is split on the first '=' only, so "a=b=c" gives key "a" and value "b=c".
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                lastQuery.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            // A 200 answer carries Code OK with a BizId and RequestId; any other status carries an
            // error Code, which the second test expects to find in the thrown exception's message.
            byte[] body = (answerStatus == 200
                    ? "{\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\"900^1\",\"RequestId\":\"R-1\"}"
                    : "{\"Code\":\"isv.MOBILE_NUMBER_ILLEGAL\",\"Message\":\"invalid\",\"RequestId\":\"R-2\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The body length is known up front, so it is sent as a fixed Content-Length, and
            // closing the exchange ends the response.
            exchange.sendResponseHeaders(answerStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        sms.start();
        // The phone domain is host:port with no scheme, and the email port is GreenMail's dynamic
        // SMTPS port; both are suppliers, read when the context resolves them.
        registry.add("xdap.phone.sys-domain", () -> "localhost:" + sms.getAddress().getPort());
        registry.add("xdap.email.port", () -> greenMail.getSmtps().getPort());
    }

    @AfterAll
    static void stopSms() {
        sms.stop(0);
    }

    @Autowired
    MockMvc mvc;

    @Autowired
    PhoneCodeProperties phoneCodeProperties;

    @Autowired
    XdapEmailProperties emailProperties;

    @Test
    void sendmsgSendsThePhoneCodeAndReturnsTheAnswer() throws Exception {
        // Reset because answerStatus is static and the error test may already have set it to 400.
        answerStatus = 200;
        // code, bizId and requestId must match the stub's Code, BizId and RequestId, which shows
        // the endpoint passes the SMS answer back to the caller.
        mvc.perform(get("/sendmsg"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value("OK"))
                .andExpect(jsonPath("$.bizId").value("900^1"))
                .andExpect(jsonPath("$.requestId").value("R-1"));
        // The recorded query shows what the application sent: the SendSms action with the phone,
        // sign name, template code and template parameter this endpoint uses.
        assertEquals("SendSms", lastQuery.get("Action"));
        assertEquals("13800000000", lastQuery.get("PhoneNumbers"));
        assertEquals("MessageService", lastQuery.get("SignName"));
        assertEquals("SMS_000001", lastQuery.get("TemplateCode"));
        assertEquals("{\"content\":\"789456\"}", lastQuery.get("TemplateParam"));
    }

    @Test
    void sendPhoneCodeThrowsOnAnErrorAnswer() {
        answerStatus = 400;
        PhoneCodeReqDTO req = new PhoneCodeReqDTO();
        req.setPhone("123");
        req.setMsg("1");
        // Called statically, without MockMvc: an error answer from the SMS API must come out as an
        // IllegalStateException whose message holds the API's error Code.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> MessageUtil.sendPhoneCode(req));
        assertTrue(e.getMessage().contains("isv.MOBILE_NUMBER_ILLEGAL"));
    }

    @Test
    void sendEmailDeliversAnHtmlMail() throws Exception {
        mvc.perform(get("/sendEmail")).andExpect(status().isOk());
        // A count of one holds only while no other test in this class delivers a mail, since the
        // GreenMail server is shared by the class.
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("test主题", mails[0].getSubject());
        assertEquals("someone@mail.example", mails[0].getAllRecipients()[0].toString());
        // contains rather than equals, so a display name before the address still passes.
        assertTrue(mails[0].getFrom()[0].toString().contains("<noreply@message.local>"));
        assertTrue(mails[0].getContentType().startsWith("text/html"));
        assertEquals("123", GreenMailUtil.getBody(mails[0]));
    }

    @Test
    void sendHtmlEmailWithoutHostThrows() {
        // The constructor is called only for its side effect: the test relies on it replacing the
        // properties that MessageUtil's static methods read, here with empty email settings.
        new MessageUtil(phoneCodeProperties, new XdapEmailProperties());
        try {
            MessagingException e = assertThrows(MessagingException.class,
                    () -> MessageUtil.sendHtmlEmail("someone@mail.example", "123", "s"));
            assertEquals("请在配置文件中配置第三方邮件的相关属性！", e.getMessage());
        } finally {
            // Puts the injected properties back, so tests that run afterwards, such as the
            // delivery test, still find the GreenMail host and port.
            new MessageUtil(phoneCodeProperties, emailProperties);
        }
    }
}
