/*
 * Reduces a segment to the value at a fixed percentile, computed by Apache Commons Math's
 * Percentile over the sorted observation values.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

class Percentile extends UnaryReducer<Double, Double> {

	private static final long serialVersionUID = -4138191463732678508L;

	private double quantile;
	

	Percentile(double quantile) {
		this.quantile = quantile;
	}
	
	@Override
	public Object clone() {
		return new Percentile(quantile);
	}


	@Override
	public Double reduceSegment(Segment<Double> segment) {
		// Commons Math accepts quantiles in (0, 100] and throws here otherwise; an empty segment
		// yields NaN.
		org.apache.commons.math3.stat.descriptive.rank.Percentile p = new org.apache.commons.math3.stat.descriptive.rank.Percentile(quantile);
		return p.evaluate(segment.stream().mapToDouble(Observation::getValue).sorted().toArray());
	}

}
