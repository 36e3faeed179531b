/*
 * Exposes a queue of already-keyed observations as a pull reader. poll returns an iterator that
 * removes entries from the queue while it is non-empty, and parse passes each message on
 * unchanged.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.io.PullStreamMultiTimeSeriesReader;

import java.util.Iterator;
import java.util.Optional;
import java.util.Queue;

/**
 * Makes a queue of keyed observations visible as a multi-series stream. Each read drains what the
 * queue holds at that time.
 */
public class QueueStreamMultiTimeSeriesReader<K, T> extends PullStreamMultiTimeSeriesReader<Pair<K, Observation<T>>, K, T> {
    private Queue<Pair<K, Observation<T>>> queue;

    public QueueStreamMultiTimeSeriesReader(Queue<Pair<K, Observation<T>>> queue) {
        this.queue = queue;
    }

    @Override
    protected Iterator<Pair<K, Observation<T>>> poll() {
        return new Iterator<Pair<K, Observation<T>>>() {
            @Override
            public boolean hasNext() {
                // The iterator ends once the queue is empty when asked; entries added later are
                // read by a following poll.
                return !queue.isEmpty();
            }

            @Override
            public Pair<K, Observation<T>> next() {
                return queue.remove();
            }
        };
    }

    @Override
    public Optional<Pair<K, Observation<T>>> parse(Pair<K, Observation<T>> message) {
        // Messages are already key and observation pairs, so none is dropped or converted.
        return Optional.of(message);
    }
}
