/*
 * Builds the application's SnowflakeIdWorker and takes its data-center id from a Redis set keyed
 * by "snow:" plus the application name, so running instances draw ids from a shared pool.
 * ApplicationStopListener adds the id back to that set when the context closes, so a later start
 * can reuse it.
 */
package com.alleria.motor.config;

import com.alleria.motor.entity.SnowflakeIdWorker;
import com.alleria.motor.properties.SnowflakeIdWorkerProperties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;

@Configuration
@ConditionalOnClass(SnowflakeIdWorker.class)
@EnableConfigurationProperties(SnowflakeIdWorkerProperties.class)
public class SnowflakeIdWorkConfiguration {

    @Value("${spring.application.name:motor}")
    private String appName;

    private final SnowflakeIdWorkerProperties snowflakeIdWorkerProperties;

    private final RedisTemplate redisTemplate;

    public SnowflakeIdWorkConfiguration(SnowflakeIdWorkerProperties snowflakeIdWorkerProperties,
                                        RedisTemplate redisTemplate) {
        this.snowflakeIdWorkerProperties = snowflakeIdWorkerProperties;
        this.redisTemplate = redisTemplate;
    }
    @Bean
    @ConditionalOnMissingBean
    public SnowflakeIdWorker snowflakeIdWorker() {

        // SPOP removes and returns a random member, so the claimed id leaves the pool; an empty or
        // missing set yields null, which leaves the id at 0.
        Object dataIdString = redisTemplate.opsForSet().pop("snow:" + appName);
        long dataId = 0L;
        try {
            if (dataIdString != null) {
                dataId = Long.parseLong(dataIdString.toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("snow:" + appName + " 中的数据中心 id 不是数字：" + dataIdString, e);
        }

        // The worker id comes from configuration properties, while the data-center id comes from
        // Redis.
        return new SnowflakeIdWorker(snowflakeIdWorkerProperties.getWorkId(),dataId);
    }

}
