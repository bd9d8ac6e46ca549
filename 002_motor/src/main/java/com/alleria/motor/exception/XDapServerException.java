/*
 * Both constructors set exceptionEnum. The second also stores the varargs in args, which the first
 * leaves untouched.
 */
package com.alleria.motor.exception;

/**
 * 服务端错误
 */
public class XDapServerException extends XDapBaseException {

    public XDapServerException(BaseExceptionEnumInterface e) {
        this.exceptionEnum = e;
    }

    public XDapServerException(BaseExceptionEnumInterface e, Object... args) {
        this.exceptionEnum = e;
        this.args = args;
    }
}
