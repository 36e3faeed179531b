/*
 * Holds a materialized series whose values are segments, built either over a base series or over a
 * collection of segments between the given bounds. It adds flatten, which regroups the
 * observations inside the segments by a key computed from each segment.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A bound series of segments.
 */
public class BoundSegmentTimeSeries<T> extends BoundTimeSeries<Segment<T>> {
	private static final long serialVersionUID = -8263386620213525580L;

	public BoundSegmentTimeSeries(TimeSeries<Segment<T>> baseTimeSeries, long lowerBound, long upperBound, Map<String, Serializable> annotations) {
		super(baseTimeSeries, lowerBound, upperBound, annotations);
	}

	public BoundSegmentTimeSeries(ObservationCollection<Segment<T>> segments, long lowerBound, long upperBound, Map<String, Serializable> annotations) {
		super(segments, lowerBound, upperBound, annotations);
	}

	/**
	 * One series per key the function gives a segment; segments sharing a key are merged into one
	 * series.
	 */
	public <K> BoundMultiTimeSeries<K, T> flatten(UnaryMapFunction<Segment<T>, K> toKey) {
		Map<K, TSBuilder<T>> builders = new HashMap<>();
		for (Observation<Segment<T>> o : this) {
			// The key comes from the segment value, not its tick, and every observation of the
			// segment goes into that key's builder, so segments that map to one key pool their
			// observations in a single builder.
			builders.computeIfAbsent(toKey.evaluate(o.getValue()), k -> Observations.newBuilder()).addAll(o.getValue());
		}
		Map<K, BoundTimeSeries<T>> map = new HashMap<>();
		// Each builder's result becomes the bound series for its key; the HashMap gives the keys
		// no set order.
		builders.forEach((k, b) -> map.put(k, b.result()));
		return new BoundMultiTimeSeries<>(map);
	}
}
