package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.List;
import java.util.Set;

/**
 * Segments that open on a start marker and close on an end marker (markers as in
 * MarkerBasedSegmentation). With startOnFirst a segment opens on the first of several start
 * markers, otherwise on the last one before the end marker; with endOnFirst it closes on the first
 * end marker, otherwise on the last one before the next start marker. includeStart and includeEnd
 * decide whether the markers are part of the segment, which is placed at its start marker. A
 * segment never closed is left out.
 */
class DualMarkerBasedSegmentation<T> extends UnaryTransform<T, Segment<T>> {
	private static final long serialVersionUID = -2906393929431425066L;
	private final UnaryTransform<T, Segment<T>> markerTransform;
	private final FilterFunction<Segment<T>> startFilter;
	private final FilterFunction<Segment<T>> endFilter;
	private final boolean includeStart;
	private final boolean includeEnd;
	private final boolean startOnFirst;
	private final boolean endOnFirst;

	DualMarkerBasedSegmentation(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> startFilter, FilterFunction<Segment<T>> endFilter,
			boolean includeStart, boolean includeEnd, boolean startOnFirst, boolean endOnFirst) {
		this.markerTransform = markerTransform;
		this.startFilter = startFilter;
		this.endFilter = endFilter;
		this.includeStart = includeStart;
		this.includeEnd = includeEnd;
		this.startOnFirst = startOnFirst;
		this.endOnFirst = endOnFirst;
	}

	private void emit(TSBuilder<Segment<T>> builder, List<Observation<T>> values, int open, int close) {
		long tick = values.get(open).getTimeTick();
		MarkerBasedSegmentation.emit(builder, values, includeStart ? open : open + 1, includeEnd ? close : close - 1,
				tick, tick, values.get(close).getTimeTick());
	}

	@Override
	public ObservationCollection<Segment<T>> evaluate(long from, long to, boolean snap) {
		List<Observation<T>> values = timeSeries.materialize(from, to, snap).toList();
		Set<Long> starts = MarkerBasedSegmentation.markers(markerTransform, startFilter, timeSeries, from, to, snap);
		Set<Long> ends = MarkerBasedSegmentation.markers(markerTransform, endFilter, timeSeries, from, to, snap);
		TSBuilder<Segment<T>> builder = Observations.newBuilder();
		int open = -1;
		int pendingClose = -1;
		for (int i = 0; i < values.size(); i++) {
			long tick = values.get(i).getTimeTick();
			if (open < 0) {
				if (starts.contains(tick)) open = i;
			} else if (ends.contains(tick)) {
				if (endOnFirst) {
					emit(builder, values, open, i);
					open = -1;
				} else {
					pendingClose = i;
				}
			} else if (starts.contains(tick)) {
				if (pendingClose >= 0) {
					emit(builder, values, open, pendingClose);
					pendingClose = -1;
					open = i;
				} else if (!startOnFirst) {
					open = i;
				}
			}
		}
		if (open >= 0 && pendingClose >= 0) emit(builder, values, open, pendingClose);
		return builder.result();
	}
}
