/*
 * Returns this instance's snowflake data-center id to the Redis pool when the Spring context
 * closes, so SnowflakeIdWorkConfiguration can hand it to the next instance that starts.
 */
package com.alleria.motor.listener;

import com.alleria.motor.entity.SnowflakeIdWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class ApplicationStopListener {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationStopListener.class);

    private final SnowflakeIdWorker snowflakeIdWorker;

    private final RedisTemplate redisTemplate;

    @Value("${spring.application.name:motor}")
    private String appName;

    public ApplicationStopListener(SnowflakeIdWorker snowflakeIdWorker,
                                   RedisTemplate redisTemplate) {
        this.snowflakeIdWorker = snowflakeIdWorker;
        this.redisTemplate = redisTemplate;
    }

    @EventListener
    public void onApplicationEvent(ContextClosedEvent event) {
        // Adds to the same "snow:" key that the configuration pops from; because it is a set,
        // adding an id already present leaves one copy. This runs only when the context closes,
        // not when the process is killed.
        redisTemplate.opsForSet().add("snow:" + appName, snowflakeIdWorker.getDataCenterId());
        logger.info("application exit and add " + snowflakeIdWorker.getDataCenterId());
    }

}
