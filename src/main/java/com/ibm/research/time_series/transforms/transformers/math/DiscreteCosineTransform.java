/*
 * Replaces the values in the range with their DCT-I coefficients, keeping the original ticks in
 * order, so coefficient k sits at the tick of the k-th observation.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;

import org.apache.commons.math3.transform.DctNormalization;
import org.apache.commons.math3.transform.FastCosineTransformer;
import org.apache.commons.math3.transform.TransformType;
import org.apache.commons.math3.util.ArithmeticUtils;

class DiscreteCosineTransform extends UnaryTransform<Double, Double>{

	@Override
	public ObservationCollection<Double> evaluate(long from, long to, boolean fromInclusive) {
		ObservationCollection<Double> m = this.getTimeSeries().materialize(from, to, fromInclusive);
		// Copied into a list so ticks can be read back by index when the coefficients are written
		// out.
		ArrayList<Observation<Double>> orig = new ArrayList<Observation<Double>>(m.toCollection());
		
		double[] v = new double[orig.size()];
		for(int i=0;i<orig.size();i++) {
			v[i] = (Double)orig.get(i).getValue();
		}
		
	    // The fast transformer accepts only 2^n + 1 values (5, 9, 17…); any other count takes the
	    // same DCT-I sum directly.
	    FastCosineTransformer dct = new FastCosineTransformer(DctNormalization.STANDARD_DCT_I);
		double [] tv;
		// E.g. 9 values (9 - 1 = 8, a power of two) use the fast path, while 6 values take the
		// direct sum. An empty range yields an empty result. A single value also takes the direct
		// sum, where tv[0] = 0.5 * (v[0] + v[0]) = v[0] and the inner loop does not run.
		if (v.length > 1 && ArithmeticUtils.isPowerOfTwo(v.length - 1)) {
			tv = dct.transform(v, TransformType.FORWARD);
		} else {
			tv = new double[v.length];
			for (int k = 0; k < v.length; k++) {
				// The endpoints enter with weight one half, and the last value's sign alternates
				// with k because cos(pi * k) is +1 or -1.
				tv[k] = 0.5 * (v[0] + (k % 2 == 0 ? 1 : -1) * v[v.length - 1]);
				for (int j = 1; j < v.length - 1; j++) {
					tv[k] += v[j] * Math.cos(Math.PI * j * k / (v.length - 1));
				}
			}
		}
		
		final TSBuilder<Double> builder= Observations.newBuilder();
		for(int i=0;i<tv.length;i++) {
			builder.add(new Observation<Double>(orig.get(i).getTimeTick(), tv[i]));
		}
		
		return builder.result();
		
	}
	
	
}
