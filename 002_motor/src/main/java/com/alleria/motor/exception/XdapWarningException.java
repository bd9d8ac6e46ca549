/*
 * The warning variant is built like its siblings: the enum entry goes into exceptionEnum, and any
 * extra arguments go into args.
 */
package com.alleria.motor.exception;

/**
 * 警告
 */
public class XdapWarningException extends XDapBaseException {

    public XdapWarningException(BaseExceptionEnumInterface e) {
        this.exceptionEnum = e;
    }

    public XdapWarningException(BaseExceptionEnumInterface e, Object... args) {
        this.exceptionEnum = e;
        this.args = args;
    }
}
