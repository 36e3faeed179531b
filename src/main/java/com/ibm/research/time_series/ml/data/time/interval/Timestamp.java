package com.ibm.research.time_series.ml.data.time.interval;

/**
 * Representation of a time stamp
 */
public interface Timestamp {

    /**
     * Returns the time value of this stamp as a long.
     */
    public long getTime();
}
