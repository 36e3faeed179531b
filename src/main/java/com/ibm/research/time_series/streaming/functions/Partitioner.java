package com.ibm.research.time_series.streaming.functions;

/**
 * Assigns the keys of a stream to partitions. A key must always be given the same partition, so
 * that all of its observations are handled by the same partition stream.
 *
 * @param <K> key type
 */
@FunctionalInterface
public interface Partitioner<K> {

    /**
     * @param key the key
     * @param numPartitions the number of partitions
     * @return the partition of the key, from 0 to numPartitions - 1
     */
    int partition(K key, int numPartitions);
}
