/*
 * Reduces a segment to its population standard deviation, dividing by n rather than n - 1; for the
 * values 1 and 3 that is sqrt(2 / 2) = 1.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;

class StandardDeviation extends Moment implements Serializable {

	private static final long serialVersionUID = 9099843110726673260L;

	StandardDeviation() {
		super(2);
	}
	
	@Override
	final protected double computeMoment(double[] values) {
		org.apache.commons.math3.stat.descriptive.moment.StandardDeviation sd = new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation(false);
		return sd.evaluate(values);
	}
}
