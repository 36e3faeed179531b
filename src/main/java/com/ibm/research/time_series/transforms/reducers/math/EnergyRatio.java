package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Energy ratio
 * Takes the abs energy of a chunk divided by the given abs energy of the whole time series.
 */
class EnergyRatio extends UnaryReducer {
	private static final long serialVersionUID = 5634377353427617830L;

	private double sumSquaresTotal;
	
	EnergyRatio(double sumSquares) {
		sumSquaresTotal = sumSquares;
	}
	
	@Override
	public Object reduceSegment(Segment segment) {
		double energyChunk = (Double) segment.toTimeSeries().reduce(MathReducers.absEnergy());
		// The total comes from the caller; a zero total gives NaN or infinity.
		return energyChunk / sumSquaresTotal;
	}

}
