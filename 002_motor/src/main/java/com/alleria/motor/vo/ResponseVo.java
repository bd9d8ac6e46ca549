/*
 * The static factories set code to ok, error or warning. Because setters are chained, callers can
 * add message, bizCode and data in one expression.
 */
package com.alleria.motor.vo;

import java.text.MessageFormat;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 统一返回体：code 为 ok、error 或 warning
 */
@Data
@Accessors(chain = true)
public class ResponseVo {

    private String code;

    private String message;

    private String bizCode;

    private Object data;

    public static ResponseVo ok() {
        return new ResponseVo().setCode("ok");
    }

    public static ResponseVo error(String message) {
        return new ResponseVo().setCode("error").setMessage(message);
    }

    public static ResponseVo error(String message, Object... args) {
        return error(format(message, args));
    }

    public static ResponseVo warning(String message) {
        return new ResponseVo().setCode("warning").setMessage(message);
    }

    public static ResponseVo warning(String message, Object... args) {
        return warning(format(message, args));
    }

    /**
     * A chained alias for setData that returns this same instance.
     */
    public ResponseVo data(Object data) {
        return setData(data);
    }

    /**
     * Arguments fill MessageFormat placeholders such as {0}. With null or no arguments the text is
     * returned unchanged, so braces and quotes in it are not interpreted.
     */
    private static String format(String message, Object[] args) {
        return args == null || args.length == 0 ? message : MessageFormat.format(message, args);
    }
}
