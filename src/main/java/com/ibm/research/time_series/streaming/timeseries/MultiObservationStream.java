package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.stream.Collectors;

/**
 * The keyed observations of a stream multi time series one at a time. Within each batch the
 * stream hands out, observations of all keys are ordered by time tick. Iteration ends with a
 * finite stream and blocks waiting for data otherwise.
 */
public class MultiObservationStream<K, T> implements Iterable<Pair<K, Observation<T>>> {
    private StreamMultiTimeSeries<K, T> stream;

    public MultiObservationStream(StreamMultiTimeSeries<K, T> stream) {
        this.stream = stream;
    }

    @Override
    public Iterator<Pair<K, Observation<T>>> iterator() {
        Iterator<MultiTimeSeries<K, T>> series = stream.iterator();
        return new Iterator<Pair<K, Observation<T>>>() {
            private Iterator<Pair<K, Observation<T>>> current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                while (!current.hasNext()) {
                    if (!series.hasNext()) {
                        return false;
                    }
                    current = series.next().materialize().entrySet().stream()
                            .flatMap(e -> e.getValue().stream().map(obs -> new Pair<>(e.getKey(), obs)))
                            .sorted(Comparator.comparing(p -> p.right.getTimeTick()))
                            .collect(Collectors.toList())
                            .iterator();
                }
                return true;
            }

            @Override
            public Pair<K, Observation<T>> next() {
                hasNext();
                return current.next();
            }
        };
    }
}
