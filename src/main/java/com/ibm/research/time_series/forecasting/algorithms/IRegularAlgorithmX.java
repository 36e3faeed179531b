package com.ibm.research.time_series.forecasting.algorithms;

import com.ibm.research.time_series.forecasting.PMException;

/**
 * Interface for regular algorithms that are trained on and forecast from additional input values.
 */
public interface IRegularAlgorithmX extends IForecastingAlgorithm {

	/**
	 * x supplies the additional input values that go with y. The result reports training success.
	 */
	boolean trainModel(double y[], final double[][] x) throws PMException;
	
	double forecastAhead(int delta, final double[] x) throws PMException;
	
	double[] getRelativeContribution();

}
