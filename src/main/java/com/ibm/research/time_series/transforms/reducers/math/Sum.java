/*
 * Reduces a segment to the sum of its observation values; an empty segment gives 0.0.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

class Sum extends UnaryReducer<Double, Double> {

	@Override
	public Double reduceSegment(Segment<Double> segment) {
		return segment.stream().mapToDouble(Observation::getValue).sum();
	}
}
