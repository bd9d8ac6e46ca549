/*
 * Marks controller methods whose return value GlobalExceptionHandler wraps into a response
 * envelope, read at runtime through reflection; msg() supplies the response message.
 */
package com.alleria.motor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在页面response上
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RestWrapper {

    String code() default "ok";

    String msg() default "message_ok";

}
