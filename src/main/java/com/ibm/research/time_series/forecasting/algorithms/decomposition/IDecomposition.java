/*
 * Exposes a decomposition's level, seasonal, trend and residual estimates, and whether it is
 * multiplicative.
 */
package com.ibm.research.time_series.forecasting.algorithms.decomposition;

public interface IDecomposition {
	/***
	 * Getters for initialization decomposition estimates
	 */
	double getLevel();
	double[] getSeasonal();
	double[] getTrend();
	double[] getResiduals();
	
	boolean isMultiplicative();
}
