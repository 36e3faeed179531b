package com.ibm.research.time_series.streaming.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;

/**
 * Receives each batch of observations a single-series stream produces.
 *
 * @param <T> observation value type
 */
@FunctionalInterface
public interface DataSink<T> {

    /**
     * Hands one batch of observations to the sink.
     * @param observations the observations, in time-tick order
     */
    void dump(ObservationCollection<T> observations);
}
