package com.ibm.research.time_series.forecasting.algorithms;

/**
 * Base of algorithms made of several regular algorithms (segments, or candidates to select from).
 * The array may be null, or hold nulls, until a subclass creates the algorithms.
 */
public abstract class AbstractRegularEnsembleAlgorithm extends AbstractRegularInitializingAlgorithm {
	private static final long serialVersionUID = 2400446484826858617L;

	protected IRegularOnlineAlgorithm[] algorithms;

	protected AbstractRegularEnsembleAlgorithm(int errorHorizonLength, boolean useFullErrorHistory, int numHeldOut,
			IRegularOnlineAlgorithm... algorithms) {
		super(errorHorizonLength, useFullErrorHistory, numHeldOut);
		this.algorithms = algorithms;
	}

	/**
	 * @return the number of algorithms, 0 if none
	 */
	public int getAlgorithmCount() {
		return algorithms == null ? 0 : algorithms.length;
	}

	/**
	 * @return true if there are algorithms and every one is initialized
	 */
	protected boolean areAllAlgorithmsInitialized() {
		if (algorithms == null || algorithms.length == 0)
			return false;
		for (IRegularOnlineAlgorithm a : algorithms)
			if (a == null || !a.isInitialized())
				return false;
		return true;
	}

	/**
	 * Resets every algorithm.
	 */
	protected void resetAllModels() {
		if (algorithms == null)
			return;
		for (IRegularOnlineAlgorithm a : algorithms)
			if (a != null)
				a.resetModel();
	}

	/**
	 * @param largest true for the largest, false for the smallest
	 * @return the largest or smallest minimum training buffer size among the algorithms that
	 *         have one, or -1 if none has
	 */
	protected int getBoundOfMinimumTrainingBufferSizes(boolean largest) {
		int bound = -1;
		if (algorithms == null)
			return bound;
		for (IRegularOnlineAlgorithm a : algorithms) {
			if (a instanceof AbstractRegularInitializingAlgorithm) {
				int size = ((AbstractRegularInitializingAlgorithm) a).getMinimumTrainingBufferSize();
				if (bound < 0 || (largest ? size > bound : size < bound))
					bound = size;
			}
		}
		return bound;
	}

	/**
	 * @param requireAllAlgorithms true if every algorithm must be initialized, false if one is
	 *        enough
	 * @return true if this model has finished training and its algorithms are initialized
	 */
	protected boolean isInitialized(boolean requireAllAlgorithms) {
		if (!super.isInitialized() || algorithms == null)
			return false;
		if (requireAllAlgorithms)
			return areAllAlgorithmsInitialized();
		for (IRegularOnlineAlgorithm a : algorithms)
			if (a != null && a.isInitialized())
				return true;
		return false;
	}

	@Override
	public void resetModel() {
		super.resetModel();
		resetAllModels();
	}
}
