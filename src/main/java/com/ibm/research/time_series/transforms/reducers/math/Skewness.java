/*
 * Skewness reducer: when biased it uses Moment's centralMoment with exponent 3, otherwise Commons
 * Math's bias-corrected sample skewness, which gives NaN below three values.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;

class Skewness extends Moment implements Serializable {

	private boolean biased;
	
	Skewness(boolean biased) {
		super(3);
		this.biased = biased;
	}

	@Override
	protected final double computeMoment(double[] values) {
		if (biased) {
			return centralMoment(values);
		}else {
			org.apache.commons.math3.stat.descriptive.moment.Skewness s = new org.apache.commons.math3.stat.descriptive.moment.Skewness();
			return s.evaluate(values);
		}
	}

}
