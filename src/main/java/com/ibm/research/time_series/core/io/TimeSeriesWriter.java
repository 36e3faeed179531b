/*
 * Gathers options, then hands the whole materialized series, a value serializer and those options
 * to a write format.
 */
package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a whole time series with a write format and the options set on it.
 */
public class TimeSeriesWriter<T> {
	private final TimeSeries<T> timeSeries;
	/**
	 * Options persist across every later save, and a repeated key replaces the earlier value.
	 */
	private final Map<String, Object> options = new HashMap<>();

	public TimeSeriesWriter(TimeSeries<T> timeSeries) {
		this.timeSeries = timeSeries;
	}

	public TimeSeriesWriter<T> option(String key, Object value) {
		options.put(key, value);
		return this;
	}

	public void save(TimeSeriesWriteFormat<T> format) {
		// Without a serializer, each value is written with String.valueOf.
		save(format, String::valueOf);
	}

	public void save(TimeSeriesWriteFormat<T> format, UnaryMapFunction<T, String> valueSerializer) {
		format.write(timeSeries.materialize(), valueSerializer, options);
	}
}
