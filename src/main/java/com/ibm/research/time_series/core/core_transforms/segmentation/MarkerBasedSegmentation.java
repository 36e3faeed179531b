package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Segments between markers. The markers are the ticks of the segments made by markerTransform
 * that pass the filter. Each marker opens a segment that runs to the next marker (or to the end
 * of the range after the last one); includeOpen and includeClose decide whether the opening and
 * closing marker are part of it. With leftSubset, the observations before the first marker form a
 * segment too. Segments are placed at their opening marker (the first tick for the left subset);
 * empty ones are left out.
 */
class MarkerBasedSegmentation<T> extends UnaryTransform<T, Segment<T>> {
	private static final long serialVersionUID = 1447434211066000802L;
	private final UnaryTransform<T, Segment<T>> markerTransform;
	private final FilterFunction<Segment<T>> filter;
	private final boolean includeOpen;
	private final boolean includeClose;
	private final boolean leftSubset;

	MarkerBasedSegmentation(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> filter,
			boolean includeOpen, boolean includeClose, boolean leftSubset) {
		this.markerTransform = markerTransform;
		this.filter = filter;
		this.includeOpen = includeOpen;
		this.includeClose = includeClose;
		this.leftSubset = leftSubset;
	}

	/** the ticks of the marker segments of the range that pass the filter */
	static <T> Set<Long> markers(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> filter,
			com.ibm.research.time_series.core.timeseries.TimeSeries<T> series, long from, long to, boolean snap) {
		Set<Long> ticks = new TreeSet<>();
		for (Observation<Segment<T>> o : series.transform(markerTransform).materialize(from, to, snap)) {
			if (filter.evaluate(o.getValue())) ticks.add(o.getTimeTick());
		}
		return ticks;
	}

	/** the observations from index a to index b (both inclusive) as a segment of the window [start, end] */
	static <T> void emit(TSBuilder<Segment<T>> builder, List<Observation<T>> values, int a, int b, long tick, long start, long end) {
		if (a > b) return;
		builder.add(tick, Segment.fromSeries(start, end, new MutableObservationCollection<>(values.subList(a, b + 1), true, null)));
	}

	@Override
	public ObservationCollection<Segment<T>> evaluate(long from, long to, boolean snap) {
		List<Observation<T>> values = timeSeries.materialize(from, to, snap).toList();
		Set<Long> markerTicks = markers(markerTransform, filter, timeSeries, from, to, snap);
		List<Integer> marks = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			if (markerTicks.contains(values.get(i).getTimeTick())) marks.add(i);
		}
		TSBuilder<Segment<T>> builder = Observations.newBuilder();
		if (marks.isEmpty()) {
			if (leftSubset && !values.isEmpty())
				emit(builder, values, 0, values.size() - 1, values.get(0).getTimeTick(), values.get(0).getTimeTick(), values.get(values.size() - 1).getTimeTick());
			return builder.result();
		}
		if (leftSubset) {
			int m = marks.get(0);
			emit(builder, values, 0, includeClose ? m : m - 1, values.get(0).getTimeTick(), values.get(0).getTimeTick(), values.get(m).getTimeTick());
		}
		for (int j = 0; j < marks.size(); j++) {
			int open = marks.get(j);
			boolean last = j == marks.size() - 1;
			int close = last ? values.size() - 1 : marks.get(j + 1);
			int a = includeOpen ? open : open + 1;
			int b = last || includeClose ? close : close - 1;
			long tick = values.get(open).getTimeTick();
			emit(builder, values, a, b, tick, tick, values.get(close).getTimeTick());
		}
		return builder.result();
	}
}
