/*
 * Smooths the range with an exponential moving average in which smoothingConstant is the weight
 * kept on the previous average, so each new value contributes 1 - smoothingConstant.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.List;
import java.util.stream.Collectors;

class EMA extends UnaryTransform<Double, Double> {
	private static final long serialVersionUID = 7808396952460103952L;
	private final double smoothingConstant;

	EMA(double smoothingConstant) {
		this.smoothingConstant = smoothingConstant;
	}

	@Override
	public ObservationCollection<Double> evaluate(long from, long to, boolean fromInclusive) {
		List<Observation<Double>> obs = this.timeSeries.getValues(from, to, fromInclusive).stream()
				.collect(Collectors.toList());
		final TSBuilder<Double> builder= Observations.newBuilder();
		if (obs.isEmpty()) {
			return builder.result();
		}
		// The first output equals the first input; an empty range gives an empty result.
		double lastEMA = obs.get(0).getValue();
		builder.add(obs.get(0).getTimeTick(), lastEMA);
		for (int i = 1; i < obs.size(); ++i) {
			// E.g. with a constant of 0.8, a previous average of 10 and a new value of 20, the
			// result is 10 + 10 * 0.2 = 12. A constant of 0 copies the input, and 1 holds the
			// first value forever.
			lastEMA = lastEMA + (obs.get(i).getValue() - lastEMA) * (1.0 - this.smoothingConstant);
			builder.add(obs.get(i).getTimeTick(), lastEMA);
		}
		return builder.result();
	}

	@Override
	public Object clone() {
		return new EMA(this.smoothingConstant);
	}
}
