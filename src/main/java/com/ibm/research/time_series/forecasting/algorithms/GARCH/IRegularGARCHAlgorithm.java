/*
 * Contract for a GARCH forecaster that exposes its constant, the orders and coefficients of its
 * variance and squared-error terms, and lets callers replace them together with their history
 * values.
 */
package com.ibm.research.time_series.forecasting.algorithms.GARCH;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;

public interface IRegularGARCHAlgorithm extends IRegularOnlineAlgorithm, Cloneable {
	public double getOmegaConst();
	public int getSigmaOrderP();
	public int getErrorOrderQ();
	public double[] getSigmaCoefficients();
	public double[] getErrorCoefficients();
		
	public void setCoefficients(double omegaConst, double[] sigmaCoefficients, double[] sigmaValues, double[] errorCoefficients, double[] errorValues);
}
