/*
 * Narrows BATSAlgorithm so that each constructor fixes the initialization version to Version2 and
 * leaves the other settings to the caller.
 */
package com.ibm.research.time_series.forecasting.algorithms.BATS;

/**
 * BATSAlgorithm that always uses the second initialization version.
 */
public class BATSAlgorithmPlus extends BATSAlgorithm {
	
	private static final long serialVersionUID = -5475457861791519459L;

	/**
	 * Box-Cox is on by default here, which matches the builder's default.
	 */
	public BATSAlgorithmPlus(int trainingSampleCount) {
		this(trainingSampleCount, true);
	}

    public BATSAlgorithmPlus(int trainingSampleCount, boolean boxCox) {
    	super(trainingSampleCount, boxCox, InitializationVersion.Version2);
    }

    public BATSAlgorithmPlus(int trainingSampleCount, int[] samplesPerSeason, boolean boxCox) {
    	super(trainingSampleCount, samplesPerSeason, boxCox, InitializationVersion.Version2);
    }

    /**
     * Unlike the shorter constructors, this one also forwards the error horizon, full error
     * history and held-out count, so the held-out rules of the initializing base apply.
     */
    public BATSAlgorithmPlus(boolean boxCox, int[] samplesPerSeason, int trainingSampleCount, int errorHorizonLength, boolean useFullErrorHistory, int numHeldOut) {
    	// The arguments reach the parent in its own order.
    	super(boxCox, samplesPerSeason, trainingSampleCount, errorHorizonLength, useFullErrorHistory, numHeldOut, 
    			true, InitializationVersion.Version2);
    }

}
