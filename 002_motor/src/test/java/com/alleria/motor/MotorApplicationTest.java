/*
 * Checks two things about SnowflakeIdWorker. The first test checks that a started application
 * takes its data center id from a Redis set and puts it back on shutdown. It pairs the set's key
 * with the application name it passes, and needs a Redis server at the Lettuce factory's default
 * address. The second test checks that generated ids keep rising and carry the worker and data
 * center ids in fixed bit fields.
 */
package com.alleria.motor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alleria.motor.entity.SnowflakeIdWorker;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;

class MotorApplicationTest {

    @Test
    void dataCenterIdIsTakenFromTheRedisPoolAndGivenBack() {
        // Built with no settings, so it uses Lettuce's default host and port; afterPropertiesSet
        // must run before the factory can hand out connections.
        LettuceConnectionFactory factory = new LettuceConnectionFactory();
        factory.afterPropertiesSet();
        // serializes like Spring Boot's redisTemplate, which the application uses
        RedisTemplate<Object, Object> redis = new RedisTemplate<>();
        redis.setConnectionFactory(factory);
        redis.afterPropertiesSet();
        String pool = "snow:motor-pool-test";
        try {
            // Cleared first, so 7 is the only id in the pool.
            redis.delete(pool);
            redis.opsForSet().add(pool, 7L);

            ConfigurableApplicationContext context = new SpringApplicationBuilder(MotorApplication.class)
                    .run("--spring.application.name=motor-pool-test", "--server.port=0");
            // Startup removed 7 from the set and gave it to the worker as its data center id,
            // leaving the set empty.
            assertEquals(7L, context.getBean(SnowflakeIdWorker.class).getDataCenterId());
            assertEquals(0L, redis.opsForSet().size(pool));

            context.close();
            // Closing the context puts the id back into the set.
            assertEquals(Set.of(7L), redis.opsForSet().members(pool));

            redis.delete(pool);
            // A String member can't serve as an id, so startup fails while creating the beans and
            // no context is returned.
            redis.opsForSet().add(pool, "seven");
            assertThrows(BeanCreationException.class, () -> new SpringApplicationBuilder(MotorApplication.class)
                    .run("--spring.application.name=motor-pool-test", "--server.port=0"));
        } finally {
            // Runs even when an assertion fails, so the pool key never outlives the test.
            redis.delete(pool);
            factory.destroy();
        }
    }

    @Test
    void nextIdGivesUniqueRisingIdsCarryingTheWorkerAndDataCenter() {
        SnowflakeIdWorker worker = new SnowflakeIdWorker(3, 7);
        long last = 0;
        for (int i = 0; i < 20000; i++) {
            long id = worker.nextId();
            assertTrue(id > last);
            // Bits 17 to 21 hold the data center id and bits 12 to 16 the worker id. Shifting by
            // 17 and masking with 31 gives 7, and shifting by 12 gives 3, so the constructor takes
            // the worker id first.
            assertEquals(7, (id >> 17) & 31);
            assertEquals(3, (id >> 12) & 31);
            last = id;
        }
        // 32 doesn't fit in the five bits masked above, so the constructor rejects it.
        assertThrows(IllegalArgumentException.class, () -> new SnowflakeIdWorker(32, 0));
    }
}
