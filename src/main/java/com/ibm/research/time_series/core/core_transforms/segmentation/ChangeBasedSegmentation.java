/*
 * Splits the materialized observations in the queried range into consecutive runs: each time the
 * change function reports a change between one value and the next, the current run closes and a
 * new one begins. Each run becomes a segment keyed by the tick of its first observation.
 */
package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

class ChangeBasedSegmentation<T> extends UnaryTransform<T, Segment<T>> {

	private BinaryMapFunction<T, T, Boolean> isChangeOp;

	ChangeBasedSegmentation(BinaryMapFunction<T, T, Boolean> isChangeOp) {
		this.isChangeOp = isChangeOp;
	}

	@Override
	public ObservationCollection<Segment<T>> evaluate(long tick1, long tick2, boolean inclusiveTick1) {
		ObservationCollection<T> values = timeSeries.materialize( tick1, tick2, inclusiveTick1);

		TSBuilder<Segment<T>> builder = Observations.newBuilder();
		MutableObservationCollection<T> sca = new MutableObservationCollection<>();

		Observation<T> lastObservation = null;

		for (Observation<T> o : values) {
			if (lastObservation == null) {
				sca.add(o);
			} else {
				// The change test compares neighbouring values. With values 1,1,2,2 and an
				// inequality test, segments [1,1] and [2,2] come out, keyed by the first and third
				// ticks.
				if (isChangeOp.evaluate(lastObservation.getValue(), o.getValue())) {
					builder.add(sca.first().getTimeTick(), Segment.fromSeries(sca));
					// Starts a new collection so later adds go into the next segment, not the one
					// just emitted.
					sca = new MutableObservationCollection<>();
				}
				sca.add(o);
			}
			lastObservation = o;
		}

		// Emits the last open run. This is skipped for an empty range, where no run was started.
		if (lastObservation != null) {
			builder.add(sca.first().getTimeTick(), Segment.fromSeries(sca));
		}

		return builder.result();
	}

	@Override
	public Object clone() {
		return new ChangeBasedSegmentation<>(isChangeOp);
	}

}
