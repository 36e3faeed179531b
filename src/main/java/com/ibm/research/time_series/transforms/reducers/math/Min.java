/*
 * Reduces a segment to the smallest observation value, returned as an OptionalDouble.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.io.Serializable;
import java.util.OptionalDouble;

class Min extends UnaryReducer<Double, OptionalDouble> implements Serializable {

	private static final long serialVersionUID = 5077317041807189768L;

	@Override
	public OptionalDouble reduceSegment(Segment<Double> segment) {
		// DoubleStream.min gives an empty OptionalDouble for an empty segment instead of a
		// sentinel number, so callers must check isPresent.
		return segment.stream().mapToDouble(Observation::getValue).min();
	}

}
