/*
 * Unchecked message-only exception thrown by registration and dotted field-path handling.
 */
package com.minedex.ddmp.sdk.exception;

public class SdkRuntimeException extends RuntimeException{
    public SdkRuntimeException(String message) {
        super(message);
    }
}
