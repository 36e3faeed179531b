/*
 * Wraps a series whose values are segments, so that its materializations come back as
 * BoundSegmentTimeSeries and it gains segment operations. Reads, bounds mining, boundedness and
 * caching go to the wrapped series, and the constructor copies its TRS. The materialize variants
 * and getValues end in the three-argument materialize, except the empty case of the no-argument
 * one, and each rewraps the result with the requested bounds and no annotations.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A series of segments. It reads through the series of segments it wraps and materializes to a
 * BoundSegmentTimeSeries.
 */
public class SegmentTimeSeries<T> extends TimeSeries<Segment<T>> {
	private static final long serialVersionUID = 4519331808616325151L;

	private final TimeSeries<Segment<T>> segments;

	SegmentTimeSeries(TimeSeries<Segment<T>> segments) {
		this.segments = segments;
		// The TRS is copied so ticks here keep the wrapped series' time reference.
		this.trs = segments.trs;
	}

	@Override
	protected ObservationCollection<Segment<T>> readValuesFromSource(long from, long to, boolean snap) {
		return segments.readValuesFromSource(from, to, snap);
	}

	@Override
	protected void mineForBounds(List<Pair<Pair<Long, Long>, TRS>> bounds) {
		segments.mineForBounds(bounds);
	}

	@Override
	public boolean isBound() {
		return segments.isBound();
	}

	@Override
	public SegmentTimeSeries<T> cache() {
		segments.cache();
		return this;
	}

	@Override
	public SegmentTimeSeries<T> cache(int maxCacheSize) {
		segments.cache(maxCacheSize);
		return this;
	}

	@Override
	public SegmentTimeSeries<T> uncache() {
		segments.uncache();
		return this;
	}

	@Override
	public BoundSegmentTimeSeries<T> materialize(long from, long to, boolean snap) {
		BoundTimeSeries<Segment<T>> bound = super.materialize(from, to, snap);
		// The bounds are the requested from and to, not the ticks of the segments read.
		return new BoundSegmentTimeSeries<>(bound, from, to, null);
	}

	@Override
	public BoundSegmentTimeSeries<T> materialize(long from, long to) {
		return materialize(from, to, false);
	}

	@Override
	public BoundSegmentTimeSeries<T> materialize() {
		long[] range = getRange();
		// A null range gets bounds 1 and 0, a lower bound above the upper one.
		return range == null ? new BoundSegmentTimeSeries<>(super.materialize(), 1, 0, null) : materialize(range[0], range[1], false);
	}

	@Override
	public BoundSegmentTimeSeries<T> getValues(long from, long to, boolean snap) {
		// Routed through materialize so getValues also returns the segment-bound type.
		return materialize(from, to, snap);
	}

	/** maps the values inside each segment; the segments keep their ticks and windows */
	public <T2> SegmentTimeSeries<T2> mapSegments(UnaryMapFunction<T, T2> func) {
		// Each segment is rebuilt with its own start and end, and the result is wrapped again so
		// it stays a SegmentTimeSeries.
		return new SegmentTimeSeries<>(map(segment -> Segment.fromSeries(segment.start, segment.end, segment.map(func))));
	}

	/** each segment becomes its own series, keyed by the tick of the segment */
	public MultiTimeSeries<Long, T> flatten() {
		Map<Long, TimeSeries<T>> map = new HashMap<>();
		// Materializes the whole range first so every segment is read; a later segment with the
		// same tick would replace an earlier one in the map.
		for (Observation<Segment<T>> o : materialize()) {
			map.put(o.getTimeTick(), TimeSeries.fromObservations(o.getValue(), false));
		}
		return new MultiTimeSeries<>(map);
	}
}
