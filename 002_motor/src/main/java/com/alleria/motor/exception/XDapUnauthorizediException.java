/*
 * Enum-backed authorization error; the global handler returns HTTP 401 with the enum's message and
 * leaves out the optional args.
 */
package com.alleria.motor.exception;

/**
 * 授权错误
 */
public class XDapUnauthorizediException extends XDapBaseException {

    public XDapUnauthorizediException(BaseExceptionEnumInterface e) {
        this.exceptionEnum = e;
    }

    public XDapUnauthorizediException(BaseExceptionEnumInterface e, Object... args) {
        this.exceptionEnum = e;
        this.args = args;
    }
}
