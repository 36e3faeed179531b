/*
 * Reduces a segment to the median of its observation values by copying them into an array for
 * Apache Commons Math's Median; an empty segment yields NaN.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

class Median extends UnaryReducer<Double, Double> {

	private static final long serialVersionUID = -8090390039506897247L;

	@Override
	public Double reduceSegment(Segment<Double> segment) {
		org.apache.commons.math3.stat.descriptive.rank.Median m = new org.apache.commons.math3.stat.descriptive.rank.Median();
		return m.evaluate(segment.stream().mapToDouble(o -> o.getValue()).toArray());
	}

}
