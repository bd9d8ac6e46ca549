/*
 * Enum-backed error that the global handler answers with HTTP 424 and a warning body holding only
 * the message.
 */
package com.alleria.motor.exception;

public class XdapFTFException extends XDapBaseException{

    public XdapFTFException(BaseExceptionEnumInterface e) {
        this.exceptionEnum = e;
    }

    public XdapFTFException(BaseExceptionEnumInterface e, Object... args) {
        this.exceptionEnum = e;
        this.args = args;
    }
}
