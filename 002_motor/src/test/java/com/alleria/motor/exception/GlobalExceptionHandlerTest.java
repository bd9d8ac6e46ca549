/*
 * Boots the motor application with the extra Api controller and checks the JSON it writes back.
 * @RestWrapper methods get their return value wrapped in one of two layouts. Each exception type
 * thrown from /fail/{kind} is mapped to a status and an error body. Every comparison runs in
 * strict mode, so a missing or extra field fails. Errors gives the exceptions a code and a pattern
 * with a {0} placeholder, which shows which exception types fill in their arguments and which keep
 * the raw pattern.
 */
package com.alleria.motor.exception;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alleria.motor.annotation.RestWrapper;
import com.alleria.motor.vo.PageRespHelper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * In the exceptions' package, so that a caller's XdapCusBaseException can set its message and args.
 */
@SpringBootTest(properties = "spring.application.name=motor-test")
@AutoConfigureMockMvc
@Import(GlobalExceptionHandlerTest.Api.class)
class GlobalExceptionHandlerTest {

    /**
     * One constant: code E100 shows up as bizCode, and the {0} in its pattern shows whether an
     * exception's arguments were formatted in.
     */
    enum Errors implements BaseExceptionEnumInterface {
        LOCKED;

        public String getCode() {
            return "E100";
        }

        public String getMessage() {
            return "user {0} is locked";
        }
    }

    @RestController
    static class Api {

        @RestWrapper
        @GetMapping("/user")
        public Map<String, String> user() {
            // A plain map, which the wrapper places under data.
            return Map.of("name", "alice");
        }

        @RestWrapper
        @GetMapping("/users")
        public PageRespHelper users() {
            // Two rows with a total of 12: the total need not equal the row count, since both are
            // copied as given.
            PageRespHelper page = new PageRespHelper();
            page.setTable(List.of(Map.of("name", "alice"), Map.of("name", "bob")));
            page.setTotal(12);
            return page;
        }

        @GetMapping("/fail/{kind}")
        public void fail(@PathVariable String kind) {
            // The switch yields the exception to throw. Any kind not listed, such as "other" in
            // the test, falls to an IllegalStateException, which comes back as a 500 error with
            // its own message.
            throw switch (kind) {
                case "biz" -> new XDapBizException(Errors.LOCKED, "alice");
                case "server" -> new XDapServerException(Errors.LOCKED, "alice");
                case "system" -> new XDapSystemException("disk full");
                case "tenant" -> new XDapTenantExpireException("tenant expired");
                case "unauthorized" -> new XDapUnauthorizediException(Errors.LOCKED, "alice");
                case "warning" -> new XdapWarningException(Errors.LOCKED, "alice");
                case "fos" -> new XdapFOSException(Errors.LOCKED, "alice");
                case "ftf" -> new XdapFTFException(Errors.LOCKED);
                // An anonymous subclass whose initializer block sets the inherited pattern and its
                // arguments; the handler formats them into "quota 9 of 10 used".
                case "cus" -> new XdapCusBaseException() {
                    {
                        message = "quota {0} of {1} used";
                        args = new Object[] {"9", "10"};
                    }
                };
                default -> new IllegalStateException("unexpected");
            };
        }
    }

    @Autowired
    MockMvc mvc;

    @Test
    void restWrapperWrapsDataInResponseVo() throws Exception {
        // The single-object layout has code ok, message message_ok, a null bizCode and the map
        // under data; strict mode rejects any other field.
        mvc.perform(get("/user")).andExpect(status().isOk()).andExpect(content().json(
                "{\"code\":\"ok\",\"message\":\"message_ok\",\"bizCode\":null,\"data\":{\"name\":\"alice\"}}", true));
    }

    @Test
    void restWrapperWrapsPagesInPageRespVoWithTheI18nMessage() throws Exception {
        // The page layout has no data or bizCode field: total and table sit at the top level, and
        // its message differs from the single-object case.
        mvc.perform(get("/users")).andExpect(status().isOk()).andExpect(content().json(
                "{\"code\":\"ok\",\"message\":\"操作成功\",\"total\":12,"
                        + "\"table\":[{\"name\":\"alice\"},{\"name\":\"bob\"}]}", true));
    }

    @Test
    void eachExceptionGetsItsStatusAndBody() throws Exception {
        // Biz, server and warning fill {0} with the argument and keep E100 as bizCode; they differ
        // only in status and in the code field.
        expect("biz", 200, "error", "E100", "user alice is locked");
        expect("server", 500, "error", "E100", "user alice is locked");
        // System, tenant and unexpected exceptions carry no bizCode, only their own message text.
        expect("system", 500, "error", null, "disk full");
        expect("tenant", 402, "error", null, "tenant expired");
        // Unauthorized, fos and ftf answers keep the raw pattern with {0} and drop the bizCode,
        // although they are built from the same enum.
        expect("unauthorized", 401, "error", null, "user {0} is locked");
        expect("warning", 200, "warning", "E100", "user alice is locked");
        expect("fos", 417, "warning", null, "user {0} is locked");
        expect("ftf", 424, "warning", null, "user {0} is locked");
        expect("cus", 200, "error", null, "quota 9 of 10 used");
        expect("other", 500, "error", null, "unexpected");
    }

    private void expect(String kind, int status, String code, String bizCode, String message) throws Exception {
        // Builds the strict expected body: a null bizCode becomes the JSON literal null, and any
        // other value is quoted. For example, expect("system", 500, "error", null, "disk full")
        // yields {"code":"error","message":"disk full","bizCode":null,"data":null}. Messages go in
        // unescaped, so they must hold no quotes or backslashes.
        String body = String.format("{\"code\":\"%s\",\"message\":\"%s\",\"bizCode\":%s,\"data\":null}",
                code, message, bizCode == null ? "null" : "\"" + bizCode + "\"");
        mvc.perform(get("/fail/" + kind)).andExpect(status().is(status)).andExpect(content().json(body, true));
    }
}
