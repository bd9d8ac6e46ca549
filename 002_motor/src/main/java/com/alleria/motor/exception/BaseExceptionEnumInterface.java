/*
 * Contract for error enums that supply the code and message XDapBaseException exposes.
 */
package com.alleria.motor.exception;

public interface BaseExceptionEnumInterface {

    String getCode();
    String getMessage();
}
