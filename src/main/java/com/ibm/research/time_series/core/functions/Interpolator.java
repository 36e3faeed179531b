package com.ibm.research.time_series.core.functions;

import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import java.io.Serializable;

/**
 * Computes a value at a tick from the observations before it (history) and after it (future).
 */
@FunctionalInterface
public interface Interpolator<T> extends Serializable {
	T interpolate(BoundTimeSeries<T> history, BoundTimeSeries<T> future, long timeTick);

	/** how many observations before the tick the interpolator needs */
	default int getHistorySize() { return 1; }

	/** how many observations after the tick the interpolator needs */
	default int getFutureSize() { return 1; }
}
