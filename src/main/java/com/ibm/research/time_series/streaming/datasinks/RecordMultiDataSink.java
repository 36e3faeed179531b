/*
 * Base for keyed sinks: each dump merges the observations of every key into one sequence sorted by
 * time tick, formats each together with its key, and passes the string to writeRecord.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;

import java.util.Comparator;
import java.util.Map;

public abstract class RecordMultiDataSink<K, T> implements MultiDataSink<K, T> {
    private BinaryMapFunction<K, Observation<T>, String> formatter;

    public RecordMultiDataSink(BinaryMapFunction<K, Observation<T>, String> formatter) {
        this.formatter = formatter;
    }

    /**
     * Implementations receive records that are already sorted and formatted.
     */
    protected abstract void writeRecord(String record);

    @Override
    public void dump(Map<K, ObservationCollection<T>> observations) {
        // For example, A at ticks 1 and 4 and B at tick 2 give records for A@1, B@2, A@4, so the
        // output interleaves keys by time instead of grouping them by key.
        observations.entrySet().stream()
                .flatMap(obs -> obs.getValue().stream().map(obs_ -> new Pair<>(obs.getKey(), obs_)))
                .sorted(Comparator.comparing(obs -> obs.right.getTimeTick()))
                .forEach(obs -> this.writeRecord(this.formatter.evaluate(obs.left, obs.right)));
    }
}
