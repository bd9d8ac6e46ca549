/*
 * Builds 64-bit ids from the millisecond offset from EPOCH, the data center id, the worker id and
 * a per-millisecond sequence, each shifted into its own bit field. nextId is synchronized, so
 * calls on one instance run one at a time over the shared sequence and lastTimestamp.
 */
package com.alleria.motor.entity;

/**
 * 雪花算法 id：41 位时间戳（毫秒，自 EPOCH 起）| 5 位数据中心 id | 5 位机器 id | 12 位序列号
 */
public class SnowflakeIdWorker {

    private static final long EPOCH = 1577836800000L;

    private static final long WORKER_ID_BITS = 5L;

    private static final long DATA_CENTER_ID_BITS = 5L;

    private static final long SEQUENCE_BITS = 12L;

    /**
     * Both ids are checked against this one limit, ~(-1L << 5) = 31, so each must fit in 5 bits.
     */
    private static final long MAX_ID = ~(-1L << WORKER_ID_BITS);

    /**
     * 4095; masking makes the sequence wrap from 4095 back to 0.
     */
    private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);

    private final long workerId;

    private final long dataCenterId;

    private long sequence = 0L;

    private long lastTimestamp = -1L;

    public SnowflakeIdWorker(long workerId, long dataCenterId) {
        if (workerId < 0 || workerId > MAX_ID || dataCenterId < 0 || dataCenterId > MAX_ID) {
            throw new IllegalArgumentException(String.format("workerId 与 dataCenterId 须在 0 到 %d 之间", MAX_ID));
        }
        this.workerId = workerId;
        this.dataCenterId = dataCenterId;
    }

    public long getDataCenterId() {
        return dataCenterId;
    }

    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            throw new IllegalStateException("时钟回拨，拒绝生成 id：" + (lastTimestamp - timestamp) + " 毫秒");
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // A wrap means 4096 ids already came out this millisecond, so it spins until the clock
            // moves on and the sequence restarts at 0 with a later timestamp.
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        // The time offset is shifted left by 22 bits, the data center by 17 and the worker by 12.
        // For example, data center 2, worker 1 and sequence 3 give low bits 262144 + 4096 + 3 =
        // 266243.
        return ((timestamp - EPOCH) << (DATA_CENTER_ID_BITS + WORKER_ID_BITS + SEQUENCE_BITS))
                | (dataCenterId << (WORKER_ID_BITS + SEQUENCE_BITS))
                | (workerId << SEQUENCE_BITS)
                | sequence;
    }
}
