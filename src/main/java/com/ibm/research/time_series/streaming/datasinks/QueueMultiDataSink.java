/*
 * Flattens a keyed batch of observation collections into (key, observation) pairs and appends them
 * to a caller-supplied queue.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;

import java.util.Comparator;
import java.util.Map;
import java.util.Queue;

public class QueueMultiDataSink<K, T> implements MultiDataSink<K, T> {
    private Queue<Pair<K, Observation<T>>> queue;

    public QueueMultiDataSink(Queue<Pair<K, Observation<T>>> queue) {
        this.queue = queue;
    }

    @Override
    public void dump(Map<K, ObservationCollection<T>> observations) {
        // The sort spans all keys, so an observation at tick 5 under A and one at tick 3 under B
        // enter the queue as B then A. Nothing here fixes the order of equal ticks.
        observations.entrySet().stream()
                .flatMap(collectionRecord ->
                        collectionRecord.getValue().stream().map(obs -> new Pair<>(collectionRecord.getKey(), obs)))
                .sorted(Comparator.comparing(obs -> obs.right.getTimeTick()))
                .forEach(record -> this.queue.add(record));
    }
}
