/*
 * Base for errors that hold a literal message and args rather than an enum; subclasses must set
 * both.
 */
package com.alleria.motor.exception;

public abstract class XdapCusBaseException extends RuntimeException {
    String message;
    Object[] args;

    @Override
    public String getMessage() {
        return message;
    }

    public Object[] getArgs() {
        return args;
    }
}
