package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.Collections;
import java.util.Iterator;

/**
 * The observations of a stream time series one at a time, in the order the stream hands them out.
 * Iteration follows the stream's iterator: it ends with a finite stream and blocks waiting for
 * data otherwise.
 */
public class ObservationStream<T> implements Iterable<Observation<T>> {
    private StreamTimeSeries<T> stream;

    public ObservationStream(StreamTimeSeries<T> stream) {
        this.stream = stream;
    }

    @Override
    public Iterator<Observation<T>> iterator() {
        Iterator<TimeSeries<T>> series = stream.iterator();
        return new Iterator<Observation<T>>() {
            private Iterator<Observation<T>> current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                while (!current.hasNext()) {
                    if (!series.hasNext()) {
                        return false;
                    }
                    current = series.next().materialize().iterator();
                }
                return true;
            }

            @Override
            public Observation<T> next() {
                hasNext();
                return current.next();
            }
        };
    }
}
