package com.ibm.research.time_series.forecasting.transformation;

/**
 * A transform whose values (e.g. forecasts in the transformed space) can be mapped back.
 */
public interface IReversibleDataTransform extends IOnlineDataTransform {

	/**
	 * @return the value in the original space
	 */
	double untransform(long time, double value);

	/**
	 * @return a short name of the transform
	 */
	String getTransformerName();
}
