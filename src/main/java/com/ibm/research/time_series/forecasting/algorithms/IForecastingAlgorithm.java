package com.ibm.research.time_series.forecasting.algorithms;

import java.io.Serializable;

/**
 * Interface for all forecasting algorithms provided by this library.
 */
public interface IForecastingAlgorithm extends Serializable, Cloneable {
	/**
	 * @return The algorithm name.
	 */
	String getAlgorithmName();

	/**
	 * @return The version identifier for this algorithm
	 */
	String getAlgorithmIdentifier();

	/**
	 * @return The number of samples received by updateModel. If not known, a negative number is returned.
	 */
	int getSampleCount();

	/**
	 * @return true if the model is initialized and able to perform forecasts.
	 */
	boolean isInitialized();

	/**
	 * Delete the current model state. Call {@link #isInitialized()} for the initialization status
	 * of the model.
	 */
	void resetModel();
}
