/*
 * Turns each key's batch of upstream observations into new observations at the same time ticks,
 * with values from mapFunction applied to the key and the old value. getResult remembers, for each
 * key, the tick of the last observation it mapped. flush then hands those ticks to the upstream so
 * that it drops what has already been mapped.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import unnamed.DerivedMultiTimeSeries;

/**
 * Maps each value together with its key, keeping the time tick.
 */
public class MapWithKeyStreamMultiTimeSeries<K, T, OUT> extends DerivedMultiTimeSeries<K, T, OUT> {
    private BinaryMapFunction<K, T, OUT> mapFunction;
    /**
     * Holds the last mapped tick for each key; a later batch for the same key overwrites it.
     */
    private Map<K, Long> lastTicks;

    public MapWithKeyStreamMultiTimeSeries(StreamMultiTimeSeries<K, T> upstream, BinaryMapFunction<K, T, OUT> mapFunction, TRS trs) {
        super(upstream, trs);
        this.mapFunction = mapFunction;
        this.lastTicks = new HashMap<>();
    }

    @Override
    protected Optional<ObservationCollection<OUT>> getResult(K key, ObservationCollection<T> input) {
        // An empty batch gives no output and leaves lastTicks unchanged for that key.
        if (input.isEmpty()) {
            return Optional.empty();
        }
        MutableObservationCollection<OUT> output = new MutableObservationCollection<>();
        for (Observation<T> observation : input) {
            output.add(new Observation<>(observation.getTimeTick(), mapFunction.evaluate(key, observation.getValue())));
        }
        // Input at ticks 3, 5 and 8 for one key stores 8 here, so the next flush trims that key's
        // upstream up to tick 8.
        lastTicks.put(key, input.last().getTimeTick());
        return Optional.of(output);
    }

    @Override
    protected void flush() {
        // the upstream drops what was mapped
        upstream.removeObservationsUpTo(lastTicks);
    }
}
