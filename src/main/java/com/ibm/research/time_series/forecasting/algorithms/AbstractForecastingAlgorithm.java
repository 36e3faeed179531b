package com.ibm.research.time_series.forecasting.algorithms;

/**
 * Base of the forecasting algorithms: the algorithm name is the simple class name, and the
 * identifier is the name unless a subclass adds its settings.
 */
public abstract class AbstractForecastingAlgorithm implements IForecastingAlgorithm {
	private static final long serialVersionUID = -2190153516000811364L;

	@Override
	public String getAlgorithmName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getAlgorithmIdentifier() {
		return getAlgorithmName();
	}

	/**
	 * @return true if the value is neither NaN nor infinite
	 */
	public static boolean isValid(double value) {
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}

	@Override
	public String toString() {
		return getAlgorithmIdentifier();
	}
}
