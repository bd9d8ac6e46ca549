package com.alleria.motor.vo;

import java.util.List;

import lombok.Data;

/**
 * 分页数据：由 @RestWrapper 包装为 PageRespVo
 */
@Data
public class PageRespHelper {

    private List<?> table;

    private long total;
}
