/*
 * Starts the Spring Boot application; component scanning registers the controller, properties and
 * message beans.
 */
package com.alleria.message;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MessageApplication {
    public static void main(String[] args) {
        SpringApplication.run(MessageApplication.class, args);
    }
}
