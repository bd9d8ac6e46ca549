/*
 * Base for enum-backed errors: subclasses set exceptionEnum and optionally args, and getMessage
 * and getCode read the enum without a null check.
 */
package com.alleria.motor.exception;

public abstract class XDapBaseException extends RuntimeException {
    BaseExceptionEnumInterface exceptionEnum;

    Object[] args;

    @Override
    public String getMessage() {
        return exceptionEnum.getMessage();
    }

    public String getCode() {
        return exceptionEnum.getCode();
    }

    public Object[] getArgs() {
        return args;
    }
}
