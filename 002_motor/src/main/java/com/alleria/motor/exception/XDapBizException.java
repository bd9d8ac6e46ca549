/*
 * Each constructor stores the enum entry in exceptionEnum, and the varargs form also keeps args
 * for message formatting.
 */
package com.alleria.motor.exception;

/**
 * 业务异常
 */
public class XDapBizException extends XDapBaseException {

    public XDapBizException(BaseExceptionEnumInterface e) {
        this.exceptionEnum = e;
    }

    public XDapBizException(BaseExceptionEnumInterface e, Object... args) {
        this.exceptionEnum = e;
        this.args = args;
    }
}
