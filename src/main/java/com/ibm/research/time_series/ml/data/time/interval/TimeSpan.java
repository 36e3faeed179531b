package com.ibm.research.time_series.ml.data.time.interval;

import com.ibm.research.time_series.ml.data.TimeRange;

/**
 * A data construct providing access to a time span.
 */
public interface TimeSpan {

    /**
     * Returns the time range covered by this construct.
     */
    public TimeRange getTimeRange();
}
