/*
 * Filters each key's batch from the upstream, keeping only the observations whose value the filter
 * accepts. getResult records the last tick of each non-empty input per key, and flush then asks
 * the upstream to drop observations up to those ticks, so inputs already tested are not seen
 * again.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import unnamed.DerivedMultiTimeSeries;

/**
 * Keeps the observations whose value passes the filter.
 */
public class FilterStreamMultiTimeSeries<K, T> extends DerivedMultiTimeSeries<K, T, T> {
    private FilterFunction<T> filterFunction;
    /**
     * Per key, the last time tick of the most recent non-empty input; entries are overwritten but
     * never removed.
     */
    private Map<K, Long> lastTicks;

    public FilterStreamMultiTimeSeries(StreamMultiTimeSeries<K, T> upstream, FilterFunction<T> filterFunction, TRS trs) {
        super(upstream, trs);
        this.filterFunction = filterFunction;
        this.lastTicks = new HashMap<>();
    }

    @Override
    protected Optional<ObservationCollection<T>> getResult(K key, ObservationCollection<T> input) {
        // An empty input records no tick, so the key's previous tick stays in place for flush.
        if (input.isEmpty()) {
            return Optional.empty();
        }
        // The tick is recorded before filtering so that rejected observations are dropped upstream
        // too; taking it from last relies on the input being in tick order.
        lastTicks.put(key, input.last().getTimeTick());
        MutableObservationCollection<T> output = new MutableObservationCollection<>();
        for (Observation<T> observation : input) {
            if (filterFunction.evaluate(observation.getValue())) {
                output.add(observation);
            }
        }
        // A batch in which nothing passes yields an empty Optional rather than an empty
        // collection.
        return output.isEmpty() ? Optional.empty() : Optional.of(output);
    }

    @Override
    protected void flush() {
        // the upstream drops what was tested, whether it passed or not
        upstream.removeObservationsUpTo(lastTicks);
    }
}
