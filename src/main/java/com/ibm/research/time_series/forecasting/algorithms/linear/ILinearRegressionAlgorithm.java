package com.ibm.research.time_series.forecasting.algorithms.linear;

/**
 * A read-only interface for the parameters associated with a linear regression fit.
 *
 */
public interface ILinearRegressionAlgorithm {
	/**
	 * These read the current fit. The implementations here delegate to their least-squares fitter.
	 */
	public double getSlope();
	public double getIntercept();

}
