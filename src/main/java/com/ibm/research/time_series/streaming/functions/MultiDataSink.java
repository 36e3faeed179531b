package com.ibm.research.time_series.streaming.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Map;

/**
 * Receives each batch of keyed observations a multi-series stream produces.
 *
 * @param <K> key type
 * @param <T> observation value type
 */
@FunctionalInterface
public interface MultiDataSink<K, T> {

    /**
     * Hands one batch to the sink, one observation collection per key.
     * @param observations the observations by key
     */
    void dump(Map<K, ObservationCollection<T>> observations);
}
