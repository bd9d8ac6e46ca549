/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.minedex.ddmp.sdk.exception;

public class SdkBizException extends RuntimeException{

    public SdkBizException(String msg){
        super(msg);
    }
}
