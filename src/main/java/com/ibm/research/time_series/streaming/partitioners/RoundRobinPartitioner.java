package com.ibm.research.time_series.streaming.partitioners;

import com.ibm.research.time_series.streaming.functions.Partitioner;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each new key the next partition in turn, and remembers the choice so a key keeps its
 * partition.
 *
 * @param <K> key type
 */
public class RoundRobinPartitioner<K> implements Partitioner<K> {
    private Map<K, Integer> assignments = new HashMap<>();
    private int next = 0;

    @Override
    public synchronized int partition(K key, int numPartitions) {
        return assignments.computeIfAbsent(key, k -> next++ % numPartitions);
    }
}
