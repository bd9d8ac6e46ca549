/*
 * Builder-made page reply holding a status code, a message, the page rows and the total count.
 */
package com.alleria.motor.vo;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * 分页返回体
 */
@Data
@Builder
public class PageRespVo {

    private String code;

    private String message;

    private List<?> table;

    private long total;
}
