package com.ibm.research.time_series.forecasting.algorithms;

/**
 * Interface for online univariate forecasting algorithms.
 */
public interface IOnlineAlgorithm extends IForecastingAlgorithm {

	/**
	 * An error of Double.POSITIVE_INFINITY is returned if not enough data has been provided via {@link #updateModel(long[], double[])} to forecast at the given timestamp or beyond the maximum error horizon.
	 * The maximum error horizon (aka maximum forecast length) can be set using {@link #setMinimumErrorHorizonLength(long)}.
	 * 
	 * @param time the (non-negative) time offset
	 * 
	 * @return A point forecast l steps ahead
	 */
	double forecastAt(long time);

	/**
	 * Typically an error of {@link #forecastAt(long)} minus the last observed value.
	 * 
	 * @param time
	 *        the (non-negative) time offset
	 * 
	 * @return The error metric associated with {@link #forecastAt(long)}
	 *  
	 */
	double errorAt(long time);	

	/**
	 * Adjust the error horizon by continuous/discrete multiples of sampling.
	 * 
	 * @param errorHorizonLength
	 * @return True iff the errorHorizon was adjusted.
	 */
	boolean setMinimumErrorHorizonLength(long errorHorizonLength);

	/**
	 * Update the model with a batch (array) of elements
	 * 
	 * @param time an array of times
	 * @param values an array of values, assumed to have the same size as times
	 */
	void updateModel(long[] time, double[] values);

}
