package com.alleria.motor.utils;

/**
 * description : JWT工具类
 **/
public class JwtUtil {
}
