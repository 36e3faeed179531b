package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Optional;

/**
 * Source of a single-series stream.
 *
 * @param <MESSAGE> the message representation type
 * @param <T> observation value type
 */
public interface StreamTimeSeriesReader<MESSAGE, T> {

    /**
     * @param message a raw message
     * @return the observation the message holds, or empty if it holds none
     */
    Optional<Observation<T>> parse(MESSAGE message);

    /**
     * @return the observations that arrived since the last read
     */
    ObservationCollection<T> read();

    /**
     * @return true once the source has no more data to give
     */
    default boolean isFinished() {
        return false;
    }

    /**
     * @return true if the source ends
     */
    default boolean isFinite() {
        return false;
    }
}
