/*
 * Divides each value by an inflation figure and multiplies by 100. With howOften set to -1 one
 * constant divisor is used. Otherwise the series is cut into non-overlapping time segments of
 * length howOften, and the divisor grows linearly from one segment to the next.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.concurrent.atomic.AtomicLong;

class DeflateTransform extends UnaryTransform<Double, Double> {
	private final double inflation;
	private final long howOften;

	DeflateTransform(double inflation, long howOften) {
		this.inflation = inflation;
		this.howOften = howOften;
	}

	@Override
	public ObservationCollection<Double> evaluate(long from, long to, boolean fromInclusive) {
		
		if(this.howOften == -1) {
			return this.timeSeries.map((x) -> (x / inflation * 100.0)).materialize(from, to, fromInclusive);
		}else {
			// The counter starts at 1, so the first segment divides by inflation itself. E.g. with
			// inflation 2, segments use 2, 4, 6 and so on. The count follows the order in which
			// segments are mapped.
			AtomicLong counter = new AtomicLong(1);
			return this.timeSeries.segmentByTime(this.howOften, this.howOften)
				.map((segment) -> {
					double inflationAdj = counter.getAndIncrement() * inflation;
					return (segment.toTimeSeries().map((o) -> (o / inflationAdj * 100.0)).materialize());
				}).flatMapObservation(Observation::getValue)
				.materialize(from, to, fromInclusive);
		}
	}

	@Override
	public Object clone() {
		return new DeflateTransform(inflation, this.howOften);
	}
	
	/**
	 * Window and step both report howOften, including the -1 constant mode.
	 */
	@Override
	public long getWindow() {
		return this.howOften;
	}
	
	@Override
	public long getStep() {
		return this.howOften;
	}
}
