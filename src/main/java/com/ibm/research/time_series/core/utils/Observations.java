/*
 * Static factories for time-series builders, optionally given an initial size, and for empty bound
 * time series.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import java.util.ArrayList;

public class Observations {
	
	public static <T> TSBuilder<T> newBuilder() { return new TSBuilder<>(); }
	public static <T> TSBuilder<T> newBuilder(int size) { return new TSBuilder<>(size); }
	/**
	 * Each call wraps a fresh empty ArrayList, so empty series share no list.
	 */
	public static <T> BoundTimeSeries<T> empty() { return new BoundTimeSeries<>(new MutableObservationCollection<T>(new ArrayList<>(), false, null)); }
	
}
