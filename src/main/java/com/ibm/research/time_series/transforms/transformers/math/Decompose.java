/*
 * Splits the values in the range into residual, seasonal and trend parts with an additive or
 * multiplicative moving-average decomposition. It emits one Decomposition per input tick. Values
 * are handed to MADecomposition in time order, and its output arrays are matched back to the ticks
 * by position.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.forecasting.algorithms.decomposition.MADecomposition;
import com.ibm.research.time_series.transforms.transformers.math.containers.Decomposition;

import java.util.Iterator;

public class Decompose extends UnaryTransform<Double, Decomposition> {
	private int samplesPerSeason;
	private boolean multiplicative;

	public Decompose(int samplesPerSeason, boolean multiplicative) {
		this.samplesPerSeason = samplesPerSeason;
		this.multiplicative = multiplicative;
	}

	@Override
	public ObservationCollection<Decomposition> evaluate(long from, long to, boolean fromInclusive) {
		ObservationCollection<Double> ts = this.timeSeries.materialize(from, to, fromInclusive);

		if (ts.isEmpty()) {
			return Observations.empty();
		}

		// An empty range returns empty, but a non-empty range shorter than one season cannot be
		// decomposed and throws instead.
		if (ts.size() < this.samplesPerSeason) {
			throw new TSRuntimeException(
					"the number of samples in the time-series is less than the number of samples in a single season");
		}

		final MADecomposition madec = new MADecomposition(ts.stream().mapToDouble(obs -> obs.getValue()).toArray(),
				this.samplesPerSeason, multiplicative);
		final TSBuilder<Decomposition> builder= Observations.newBuilder();
		final Iterator<Observation<Double>> it = ts.iterator();
		double[] r = madec.getResiduals();
		double[] s = madec.getSeasonal();
		double[] t = madec.getTrend();
		
		// A null residual array from the decomposition is treated as no result rather than an
		// error.
		if(r == null) {
			return Observations.empty();
		}
		
		// The residual length drives the loop, consuming ticks from the start of the range. The
		// seasonal array is indexed modulo the season, e.g. with 4 samples per season, position 9
		// uses s[1].
		for (int i = 0; i < r.length; ++i) {
			builder.add(it.next().getTimeTick(), new Decomposition(r[i], s[i % (this.samplesPerSeason)], t[i]));
		}
		return builder.result();
	}

	@Override
	public Object clone() {
		return new Decompose(this.samplesPerSeason, this.multiplicative);
	}
}
