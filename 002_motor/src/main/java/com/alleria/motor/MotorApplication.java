/*
 * Boots the Spring application, so component scanning and auto-configuration start from this
 * package and its subpackages.
 */
package com.alleria.motor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MotorApplication {

    public static void main(String[] args) {
        SpringApplication.run(MotorApplication.class, args);
    }
}
