package com.ibm.research.time_series.forecasting.transformation;

import com.ibm.research.time_series.forecasting.PMException;

import java.io.Serializable;

/**
 * A transform applied to a stream of time/value pairs, one pair at a time.
 */
public interface IOnlineDataTransform extends Serializable, Cloneable {

	/**
	 * @return the data made available by this pair (possibly for earlier times too), or null if
	 *         none is available yet
	 */
	TransformedData transform(long time, double value) throws PMException;

	/**
	 * Transforms the pairs in order.
	 * 
	 * @return all data made available, or null if none
	 */
	TransformedData transform(long[] times, double[] values) throws PMException;

	/**
	 * Forgets all state, as if no data had been transformed.
	 */
	void reset();

	/**
	 * @return a copy including the state
	 */
	IOnlineDataTransform clone();
}
