/*
 * Lombok @Data generates getters and setters for the four string fields copied from the reply.
 */
package com.alleria.message.dto;

import lombok.Data;

/**
 * 短信接口的应答：Code、Message、BizId、RequestId
 */
@Data
public class PhoneCodeResDTO {

    private String code;

    private String message;

    private String bizId;

    private String requestId;
}
