/*
 * Unchecked system error carrying a plain message, which the global handler answers with HTTP 500.
 */
package com.alleria.motor.exception;

/**
 * 系统错误。
 */

public class XDapSystemException extends RuntimeException {
    public XDapSystemException(String message) {
        super(message);
    }
}
