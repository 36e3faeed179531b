package com.ibm.research.time_series.ml.clustering.k_means.functions;

import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import java.io.Serializable;

/**
 * Distance between two whole time series.
 *
 * @param <T> value type
 */
public interface DistanceComputer<T> extends Serializable {
    Double computeTimeSeriesDistance(BoundTimeSeries<T> series1, BoundTimeSeries<T> series2);
}
