package com.ibm.research.time_series.forecasting.algorithms;

public abstract class AbstractRegularInitializingAlgorithmBuilder<ALG extends AbstractRegularInitializingAlgorithm,LEAFCLASS> extends AbstractRegularErrorTrackingAlgorithmBuilder<ALG,LEAFCLASS>{

	/**
	 * The default 0 holds nothing out. A negative value lets the algorithm derive the count from
	 * the error horizon length.
	 */
	private int numHeldOut = 0;

	public int getNumHeldOut() {
		return numHeldOut;
	}

	/**
	 * Number of samples to skip when training and holding out training data.
	 * 
	 * @param numHeldOut
	 *        the number of held out samples
	 * @return this builder
	 */
	public LEAFCLASS setNumHeldOut(int numHeldOut) {
		this.numHeldOut = numHeldOut;
		// This unchecked cast holds only when LEAFCLASS is the concrete builder subclass.
		return (LEAFCLASS) this;
	}

}
