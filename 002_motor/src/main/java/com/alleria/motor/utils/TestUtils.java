/*
 * Holds a static helper that returns a fixed greeting string.
 */
package com.alleria.motor.utils;

/**
 * description : 测试
 */
public class TestUtils {
    public static String hello(){
        return "hello";
    }

    public static void main(String[] args) {
    }
}
