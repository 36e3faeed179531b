/*
 * Turns a series of regression models into a regular series of predictions. Each model is paired
 * with its own tick, and the series is resampled every periodicity ticks using the previous
 * observation. At each resampled tick, the latest model predicts at the time elapsed since that
 * model was recorded.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Objects;

import org.apache.commons.math3.stat.regression.SimpleRegression;

class FitRegression extends UnaryTransform<SimpleRegression, Double> {
	private static final long serialVersionUID = 2222521010200245427L;

	private final long periodicity;

	FitRegression(long periodicity) {
		this.periodicity = periodicity;
	}

	@Override
	public ObservationCollection<Double> evaluate(long from, long to, boolean fromInclusive) {
		// Null values left by resampling are dropped before predict is called. E.g. a model
		// recorded at tick 100 and carried to resampled tick 130 is asked to predict x = 30.
		return this.timeSeries.mapObservation(
				(x) -> new Observation<Pair<Long, SimpleRegression>>(x.getTimeTick(), new Pair<>(x.getTimeTick(), x.getValue())))
				.resample(this.periodicity, GenericInterpolators.prev()).filter(Objects::nonNull)
				.mapObservation((y) -> new Observation<Double>(y.getTimeTick(),
						y.getValue().right.predict(y.getTimeTick()-y.getValue().left.longValue()))).materialize(from, to, fromInclusive);
	}

	@Override
	public Object clone() {
		return new FitRegression(this.periodicity);
	}
}
