/*
 * Groups the range's observations by a key computed from each observation, in one pass over the
 * materialized range. Each group then becomes one segment, placed at the start of that segment.
 */
package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One segment per key: all observations the function maps to the key, at the tick of the first
 * of them.
 */
class GroupBasedSegmentation<T, K> extends UnaryTransform<T, Segment<T>> {
	private static final long serialVersionUID = 3040745290346001961L;
	private final UnaryMapFunction<Observation<T>, K> toKey;

	GroupBasedSegmentation(UnaryMapFunction<Observation<T>, K> toKey) {
		this.toKey = toKey;
	}

	@Override
	public ObservationCollection<Segment<T>> evaluate(long from, long to, boolean snap) {
		// A LinkedHashMap keeps the groups in the order in which their keys first appear, so
		// segments are added in that order.
		Map<K, TSBuilder<T>> groups = new LinkedHashMap<>();
		for (Observation<T> o : timeSeries.materialize(from, to, snap)) {
			// Example: keys a, b, a at ticks 1, 2, 3 give group a with ticks 1 and 3 and group b
			// with tick 2, so the segments are placed at 1 and 2.
			groups.computeIfAbsent(toKey.evaluate(o), k -> Observations.newBuilder()).add(o);
		}
		TSBuilder<Segment<T>> builder = Observations.newBuilder();
		for (TSBuilder<T> group : groups.values()) {
			Segment<T> segment = Segment.fromSeries(group.result());
			builder.add(segment.start, segment);
		}
		return builder.result();
	}
}
