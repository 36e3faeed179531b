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

/**
 * Replaces the values in the range by their DCT-I coefficients.
 */
class DiscreteCosineTransform extends UnaryTransform<Double, Double>{

	@Override
	public ObservationCollection<Double> evaluate(long from, long to, boolean fromInclusive) {
		ObservationCollection<Double> m = this.getTimeSeries().materialize(from, to, fromInclusive);
		ArrayList<Observation<Double>> orig = new ArrayList<Observation<Double>>(m.toCollection());
		
		double[] v = new double[orig.size()];
		for(int i=0;i<orig.size();i++) {
			v[i] = (Double)orig.get(i).getValue();
		}
		
	    // This transformer accepts only 2^n + 1 values (5, 9, 17…); any other count makes
	    // transform throw IllegalArgumentException.
	    FastCosineTransformer dct = new FastCosineTransformer(DctNormalization.STANDARD_DCT_I);
		double [] tv = dct.transform(v, TransformType.FORWARD);
		
		final TSBuilder<Double> builder= Observations.newBuilder();
		for(int i=0;i<tv.length;i++) {
			// Coefficient i is stored at the tick of input i, so ticks mark positions, not time.
			builder.add(new Observation<Double>(orig.get(i).getTimeTick(), tv[i]));
		}
		
		return builder.result();
		
	}
	
	
}
