package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;
import java.util.Map;

/**
 * Writes observations to some destination, turning values into text with the given serializer.
 */
public interface TimeSeriesWriteFormat<T> extends Serializable {
	void write(ObservationCollection<T> observations, UnaryMapFunction<T, String> valueSerializer, Map<String, Object> options);
}
