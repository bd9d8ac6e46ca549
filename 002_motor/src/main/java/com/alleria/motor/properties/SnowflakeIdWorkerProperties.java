/*
 * Holds worker and data-center ids bound from configuration keys under the xdap.snow prefix.
 */
package com.alleria.motor.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * description : 雪花算法属性
 **/
@ConfigurationProperties(prefix = SnowflakeIdWorkerProperties.SNOW_PREFIX)
@Data
public class SnowflakeIdWorkerProperties {

    /**
     * 前缀
     */
    static final String SNOW_PREFIX = "xdap.snow";

    /**
     * Stays null when its key is unset, since it is a boxed Long.
     */
    private Long workId;

    private Long dataCenterId;
}
