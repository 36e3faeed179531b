package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Iterator;

/**
 * A Binary reducer is eager: it materializes the segments from the LEFT and
 * RIGHT time series individually, treats one LEFT segment with one RIGHT
 * segment and reduces both to OUT, returning each result as an observation
 * at the start of the LEFT segment.
 * 
 * 
 * @param <LEFT>
 *            the left segment type to pass to the reducer
 * @param <RIGHT>
 *            the right segment type to pass to the reducer
 * @param <OUT>
 *            the output type produced by the reducer
 */
public abstract class BinaryReducer<LEFT, RIGHT, OUT>
		extends BinaryTransform<Segment<LEFT>, Segment<RIGHT>, OUT> {

	public BinaryReducer() {
	}

	@Override
	public ObservationCollection<OUT> evaluate(long from, long to, boolean includeHistoricalValue) {

		// Both sides are fully materialized over the same range and with the same historical-value
		// flag before any pairing starts.
		ObservationCollection<Segment<LEFT>> listLeft = getTimeSeriesLeft().materialize(from, to, includeHistoricalValue);
		ObservationCollection<Segment<RIGHT>> listRight = getTimeSeriesRight().materialize(from, to, includeHistoricalValue);

		Iterator<Observation<Segment<LEFT>>> segLeft = listLeft.iterator();
		Iterator<Observation<Segment<RIGHT>>> segRight = listRight.iterator();

		TSBuilder<OUT> builder = Observations.newBuilder();

		// Segments are paired by position, not by time. The loop stops at the shorter list, so the
		// longer side's extra segments are dropped and an empty side yields an empty result.
		while (segLeft.hasNext() && segRight.hasNext()) {
			Observation<Segment<LEFT>> left = segLeft.next();
			Observation<Segment<RIGHT>> right = segRight.next();
			// Each result is stamped at the left segment's start, whatever the right segment's
			// start is.
			builder.add(new Observation<OUT>(left.getValue().start, reduceSegment(left.getValue(), right.getValue())));
		}

		return builder.result();
	}

	public abstract OUT reduceSegment(Segment<LEFT> segmentLeft, Segment<RIGHT> segmentRight);

}
