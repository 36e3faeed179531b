/*
 * Fits a simple linear regression of value against elapsed time for a segment, returning the model
 * a ModelBasedSegment already carries instead of refitting.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;

import org.apache.commons.math3.stat.regression.SimpleRegression;

class Regression extends UnaryReducer<Double, SimpleRegression> {

	private boolean approximateIntercept;
	
	Regression(boolean approximateIntercept) {
		this.approximateIntercept = approximateIntercept;
	}
	
	private SimpleRegression fitRegression(Segment<Double> segment) {
		// An empty segment has no first observation to measure time from, so it is rejected.
		if (segment.isEmpty()) {
			throw new TSRuntimeException("cannot perform simple regression on empty segment");
		}
		
		
		try {
			// Only the raw ModelBasedSegment type is checked at run time; a plain segment throws
			// ClassCastException, which selects the fitting branch.
			ModelBasedSegment<SimpleRegression, Double> m = (ModelBasedSegment<SimpleRegression, Double>) segment;
			return m.model();
		}catch (ClassCastException e) {
			SimpleRegression regr = new SimpleRegression(approximateIntercept);
			// x is the tick offset from the first observation, so ticks 10, 12, 15 become 0, 2, 5;
			// approximateIntercept decides whether the fit includes an intercept.
			segment.forEach(obs -> regr.addData(obs.getTimeTick() - segment.first().getTimeTick(), obs.getValue()));
			return regr;
			
		}
	
	}
	
	@Override
	public Object clone() {
		return new Regression(this.approximateIntercept);
	}
	
	@Override
	public SimpleRegression reduceSegment(Segment<Double> segment) {
		return fitRegression(segment);
	}

}
