/*
 * Tests DDMPClient and its helpers against a JDK HttpServer. The server records the method, path,
 * body and appId header of the last request and returns whatever JSON the current test put in
 * answer. Before each test the shared client singleton is re-initialised with the server's URL and
 * credentials, because one test points it at a closed port. The tests check how process, task,
 * mail and note models are posted, and how query answers become model objects. They also check
 * which exception each failure raises, how EventRegistry finds EmailEvent and writes
 * ddmp-events.json, and how the Debugger runs an event as a fetched user.
 */
package com.minedex.ddmp.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minedex.ddmp.sdk.client.DDMPClient;
import com.minedex.ddmp.sdk.client.Debugger;
import com.minedex.ddmp.sdk.event.EventParam;
import com.minedex.ddmp.sdk.exception.SdkBizException;
import com.minedex.ddmp.sdk.exception.SdkRuntimeException;
import com.minedex.ddmp.sdk.impl.EmailEvent;
import com.minedex.ddmp.sdk.model.DDMPEmail;
import com.minedex.ddmp.sdk.model.DDMPNote;
import com.minedex.ddmp.sdk.model.DDMPProcess;
import com.minedex.ddmp.sdk.model.DDMPTask;
import com.minedex.ddmp.sdk.model.DataModel;
import com.minedex.ddmp.sdk.model.Document;
import com.minedex.ddmp.sdk.model.UserProfile;
import com.minedex.ddmp.sdk.registry.EventRegistry;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DDMPClientTest {

    /** plays DDMP: records the last request and answers with what the test sets */
    static HttpServer ddmp;
    static String url;
    /**
     * Read by the handler on every request, so each test sets it before calling; the stub always
     * answers with status 200, which leaves failures to the JSON's code field.
     */
    static String answer;
    static String lastRequest;
    static String lastBody;
    static String lastAppId;

    /**
     * The tests rely on getInstance returning one shared client, which init reconfigures before
     * each test.
     */
    DDMPClient client = DDMPClient.getInstance();

    @BeforeAll
    static void startDdmp() throws Exception {
        ddmp = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // One handler for every path; the body is read even for GET, so lastBody always belongs to
        // the latest request.
        ddmp.createContext("/", exchange -> {
            lastRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastAppId = exchange.getRequestHeaders().getFirst("appId");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ddmp.start();
        // Every client path is appended to this /ddmp base, as the asserted request lines show.
        url = "http://localhost:" + ddmp.getAddress().getPort() + "/ddmp";
    }

    @AfterAll
    static void stopDdmp() {
        ddmp.stop(0);
    }

    @BeforeEach
    void init() {
        // Run before each test because the failure test re-initialises the client with a closed
        // port.
        client.init(url, "app-1", "secret-1");
    }

    @Test
    void startProcessAndTaskPostTheModelsAsJson() {
        answer = "{\"code\":\"ok\",\"data\":\"P1\"}";
        // setUid adds the user code to the sent data as SYSTEM_USER_CODE, next to model values
        // keyed as model.field.
        DDMPProcess process = new DDMPProcess("leave").setUid("u001");
        process.setValue("leave.days", 3);
        assertEquals("P1", client.startProcess(process));
        assertEquals("POST /ddmp/process/action/start", lastRequest);
        assertEquals("app-1", lastAppId);
        JSONObject sent = JSON.parseObject(lastBody);
        assertEquals("leave", sent.getString("processCode"));
        // The key keeps its model prefix in the sent data, and 3 stays a JSON number.
        assertEquals(3, sent.getJSONObject("data").getIntValue("leave.days"));
        assertEquals("u001", sent.getJSONObject("data").getString("SYSTEM_USER_CODE"));

        answer = "{\"code\":\"ok\",\"data\":\"T2\"}";
        DataModel approval = new DataModel("approval");
        approval.addValue("result", "yes");
        // The task's model values are flattened into data as modelCode.field, so result in
        // approval is sent as approval.result.
        DDMPTask task = new DDMPTask("approve").addModel(approval);
        task.setProcessId("P1");
        assertEquals("T2", client.startTask(task));
        assertEquals("POST /ddmp/task/action/start", lastRequest);
        sent = JSON.parseObject(lastBody);
        assertEquals("P1", sent.getString("processId"));
        assertEquals("yes", sent.getJSONObject("data").getString("approval.result"));
    }

    @Test
    void sendMailAndNotePostTheirJson() {
        answer = "{\"code\":\"ok\",\"data\":\"m1\"}";
        DDMPEmail mail = new DDMPEmail();
        mail.setTo("lisi@ddmp.local");
        mail.setSubject("leave");
        // The client returns the answer's data string as the result; mail and note share the stub
        // answer m1 here.
        assertEquals("m1", client.sendMail(mail));
        assertEquals("POST /ddmp/email/sendMail", lastRequest);
        assertEquals("lisi@ddmp.local", JSON.parseObject(lastBody).getString("to"));

        DDMPNote note = new DDMPNote();
        note.setPhone("13800000002");
        assertEquals("m1", client.sendNote(note));
        assertEquals("POST /ddmp/note/sendSms", lastRequest);
        assertEquals("13800000002", JSON.parseObject(lastBody).getString("phone"));
    }

    @Test
    void queriesParseTheDataIntoTheirClasses() {
        answer = "{\"code\":\"ok\",\"data\":{\"uid\":\"u001\",\"userName\":\"Zhang San\",\"email\":\"zs@ddmp.local\"}}";
        UserProfile user = client.getUserProfile("u001");
        assertEquals("GET /ddmp/user/query/u001", lastRequest);
        assertEquals("Zhang San", user.getUserName());
        assertEquals("zs@ddmp.local", user.getEmail());

        // Values come nested under data.value with model-qualified keys, and the client groups
        // them into models. So leave.days is read back as field days of model leave, and a JSON
        // null reads back as null.
        answer = "{\"code\":\"ok\",\"data\":{\"value\":{\"leave.days\":3,\"leave.note\":null}}}";
        DDMPProcess process = client.getProcess("P1");
        assertEquals("GET /ddmp/process/query/P1", lastRequest);
        assertEquals("leave", process.getModels().get(0).getModelCode());
        assertEquals(3, process.getModels().get(0).getValue("days"));
        assertNull(process.getModels().get(0).getValue("note"));

        answer = "{\"code\":\"ok\",\"data\":{\"code\":\"edu\",\"name\":\"Education\",\"fields\":[\"id\",\"edu_code\"]}}";
        // The document answer maps straight onto Document, with fields kept as a list in their
        // given order.
        Document document = client.getDocument("edu");
        assertEquals("GET /ddmp/document/query/edu", lastRequest);
        assertEquals("Education", document.getName());
        assertEquals(List.of("id", "edu_code"), document.getFields());
    }

    @Test
    void getDocumentRowsSendsTheQueryAndReturnsTheTable() {
        // Rows are read from the answer's top-level table, not from data as in the other queries.
        answer = "{\"code\":\"ok\",\"table\":[{\"edu_code\":\"E02\",\"edu_name\":\"Master\"}]}";
        List<Map> rows = client.getDocumentRows("edu", "edu_code,edu_name", "edu_code", "E02");
        assertEquals("POST /ddmp/data/query", lastRequest);
        JSONObject sent = JSON.parseObject(lastBody);
        assertEquals("edu", sent.getString("document"));
        assertEquals("edu_code,edu_name", sent.getString("fields"));
        // The arguments after document and fields are sent as a params array, in the order given.
        assertEquals(List.of("edu_code", "E02"), sent.getJSONArray("params").toJavaList(String.class));
        assertEquals(1, rows.size());
        assertEquals("Master", rows.get(0).get("edu_name"));
    }

    @Test
    void failuresThrowTheirExceptions() throws Exception {
        answer = "{\"code\":\"error\",\"msg\":\"unknown user u9\"}";
        // An answer with code error raises SdkBizException whose message ends with the answer's
        // msg, for GET queries and POST actions alike.
        SdkBizException biz = assertThrows(SdkBizException.class, () -> client.getUserProfile("u9"));
        assertTrue(biz.getMessage().endsWith("unknown user u9"));
        assertThrows(SdkBizException.class, () -> client.startProcess(new DDMPProcess("leave")));

        int closed;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // connection is refused and the client raises SdkRuntimeException instead.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        client.init("http://localhost:" + closed, "app-1", "secret-1");
        assertThrows(SdkRuntimeException.class, () -> client.getUserProfile("u001"));
        assertThrows(SdkRuntimeException.class, () -> client.startProcess(new DDMPProcess("leave")));

        // A key without a model prefix is rejected as soon as the value is set, with no request
        // made; leave.days above was accepted.
        assertThrows(SdkRuntimeException.class, () -> new DDMPProcess("leave").setValue("days", 3));
    }

    @Test
    void emailEventIsRegisteredWithItsParams() throws Exception {
        Path file = Path.of("src/main/resources/ddmp-events.json");
        // Deleted so that the file's absence, and later its presence, shows whether each reload
        // wrote it; the path is relative, so the test must run from the module directory.
        Files.deleteIfExists(file);
        // as from a packaged jar: no class-path root to find the sources from, so no file, but registered
        ClassLoader classes = Thread.currentThread().getContextClassLoader();
        // A loader with no URLs and no parent sees only bootstrap classes, so the registry finds
        // no class-path root to write the file under.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
        try {
            // The real loader is passed in, so EmailEvent is still found and registered even
            // though no file is written.
            EventRegistry.reload(classes);
        } finally {
            // Restored in finally; otherwise later code on this thread would run with the empty
            // loader.
            Thread.currentThread().setContextClassLoader(classes);
        }
        assertTrue(EventRegistry.getAllPluginNames().contains("EmailEvent"));
        assertFalse(Files.exists(file));

        // With the normal context loader the class-path root is found, so this reload writes the
        // file read below.
        EventRegistry.reload(classes);

        EventRegistry registry = EventRegistry.findRegistry("EmailEvent");
        // Parameter names keep the order to, cc, content.
        assertEquals(List.of("to", "cc", "content"), registry.getParams().getAllParam());
        assertEquals(EmailEvent.class.getName(), registry.getClazz());
        assertTrue(registry.getInstance() instanceof EmailEvent);
        JSONObject written = JSON.parseArray(Files.readString(file)).getJSONObject(0);
        assertEquals("EmailEvent", written.getString("name"));
        assertEquals(3, written.getJSONArray("params").size());
    }

    @Test
    void debuggerRunsTheEventAsTheFetchedUser() {
        // The stub answers the Debugger's user lookup, and the run's result data is the
        // UserProfile it fetched; cc is left unset and the run still succeeds.
        answer = "{\"code\":\"ok\",\"data\":{\"uid\":\"u001\",\"userName\":\"Zhang San\"}}";
        Debugger debugger = new Debugger();
        debugger.init(url, "app-1", "secret-1");
        debugger.setUser("u001");
        EventParam params = new EventParam();
        params.setValue("to", "lisi@ddmp.local");
        params.setValue("content", "approved");
        UserProfile user = (UserProfile) debugger.run(new EmailEvent(), params).getData();
        assertEquals("u001", user.getUid());
    }
}
