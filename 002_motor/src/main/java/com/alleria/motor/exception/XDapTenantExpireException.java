/*
 * Unchecked error with a plain message, which the global handler maps to HTTP 402.
 */
package com.alleria.motor.exception;

/**
 * 租期到期
 */
public class XDapTenantExpireException extends RuntimeException {

    public XDapTenantExpireException(String message) {
        super(message);
    }
}
