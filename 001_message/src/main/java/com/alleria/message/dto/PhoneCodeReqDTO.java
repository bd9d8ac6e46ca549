/*
 * Lombok @Data generates accessors for the target phone number and the message text.
 */
package com.alleria.message.dto;

import lombok.Data;

@Data
public class PhoneCodeReqDTO {

    private String phone;

    private String msg;
}
