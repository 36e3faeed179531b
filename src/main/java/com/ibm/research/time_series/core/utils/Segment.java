package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import java.io.Serializable;
import java.util.Map;

/**
 * A window of a series: its observations together with the start and end ticks of the window.
 */
public class Segment<T> extends BoundTimeSeries<T> {
	private static final long serialVersionUID = -2306521834346735208L;
	public final long start;
	public final long end;

	protected Segment(ObservationCollection<T> observations, long start, long end, Map<String, Serializable> annotations) {
		super(observations, start, end, annotations);
		this.start = start;
		this.end = end;
	}

	/**
	 * A segment spanning the given observations: a BoundTimeSeries keeps its bounds and
	 * annotations, any other collection is bounded by its first and last tick.
	 */
	public static <T> Segment<T> fromSeries(ObservationCollection<T> observations) {
		if (observations instanceof BoundTimeSeries) {
			BoundTimeSeries<T> bound = (BoundTimeSeries<T>) observations;
			return new Segment<>(observations, bound.getLowerBound(), bound.getUpperBound(), bound.getAnnotations());
		}
		long start = observations.isEmpty() ? 1 : observations.first().getTimeTick();
		long end = observations.isEmpty() ? 0 : observations.last().getTimeTick();
		return new Segment<>(observations, start, end, null);
	}

	/** a segment of the window [start, end]; the annotations of a BoundTimeSeries are kept */
	public static <T> Segment<T> fromSeries(long start, long end, ObservationCollection<T> observations) {
		Map<String, Serializable> annotations = observations instanceof BoundTimeSeries ? ((BoundTimeSeries<T>) observations).getAnnotations() : null;
		return new Segment<>(observations, start, end, annotations);
	}
}
