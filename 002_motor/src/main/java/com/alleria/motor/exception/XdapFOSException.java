/*
 * Enum-backed error that the global handler answers with HTTP 417 and a warning body holding only
 * the message.
 */
package com.alleria.motor.exception;

public class XdapFOSException extends XDapBaseException {
    public XdapFOSException(BaseExceptionEnumInterface e) {
        this.exceptionEnum = e;
    }

    public XdapFOSException(BaseExceptionEnumInterface e, Object... args) {
        this.exceptionEnum = e;
        this.args = args;
    }
}
