package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;

/**
 * Math extensions of a multi series of (boxed) doubles. {@link MathLikeImplicits$} defines no
 * multi-series operation, so the wrapper only holds the series.
 */
public class DoubleMultiTimeSeriesFunctions<K> {
    private final ScalaMultiTimeSeries<K, Object> s;

    public DoubleMultiTimeSeriesFunctions(ScalaMultiTimeSeries<K, Object> s) {
        this.s = s;
    }
}
