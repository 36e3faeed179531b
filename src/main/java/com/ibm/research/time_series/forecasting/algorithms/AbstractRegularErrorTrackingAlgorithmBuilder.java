package com.ibm.research.time_series.forecasting.algorithms;

/**
 * Builder settings common to the error tracking algorithms.
 *
 * @param <ALG> the algorithm built
 * @param <LEAFCLASS> the concrete builder, returned by the setters
 */
public abstract class AbstractRegularErrorTrackingAlgorithmBuilder<ALG extends AbstractRegularErrorTrackingAlgorithm, LEAFCLASS>
		implements IRegularOnlineAlgorithmBuilder<ALG> {

	private int errorHorizonLength = 1;
	private boolean useFullErrorHistory = true;

	public int getErrorHorizonLength() {
		return errorHorizonLength;
	}

	/**
	 * @param errorHorizonLength the number of steps ahead whose forecast errors are tracked
	 * @return this builder
	 */
	@SuppressWarnings("unchecked")
	public LEAFCLASS setErrorHorizonLength(int errorHorizonLength) {
		this.errorHorizonLength = errorHorizonLength;
		return (LEAFCLASS) this;
	}

	public boolean isUseFullErrorHistory() {
		return useFullErrorHistory;
	}

	/**
	 * @param useFullErrorHistory true to score every forecast as it comes due
	 * @return this builder
	 */
	@SuppressWarnings("unchecked")
	public LEAFCLASS setUseFullErrorHistory(boolean useFullErrorHistory) {
		this.useFullErrorHistory = useFullErrorHistory;
		return (LEAFCLASS) this;
	}
}
