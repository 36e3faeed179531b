package com.ibm.research.time_series.forecasting.algorithms.BATS;

/**
 * BATSAlgorithm that always uses the second initialization version.
 */
public class BATSAlgorithmPlus extends BATSAlgorithm {
	
	private static final long serialVersionUID = -5475457861791519459L;

	/**
	 * boxCox defaults to true. Every constructor of this class fixes the initialization version to
	 * Version2, so callers cannot choose another.
	 */
	public BATSAlgorithmPlus(int errorHorizonLength) {
		this(errorHorizonLength, true);
	}

    public BATSAlgorithmPlus(int errorHorizonLength, boolean boxCox) {
    	super(errorHorizonLength, boxCox, InitializationVersion.Version2);
    }

    public BATSAlgorithmPlus(int errorHorizonLength, int[] samplesPerSeason, boolean boxCox) {
    	super(errorHorizonLength, samplesPerSeason, boxCox, InitializationVersion.Version2);
    }

    public BATSAlgorithmPlus(boolean boxCox, int[] samplesPerSeason, int errorHorizonLength, int numHeldOut, boolean useFullErrorHistory, int trainingSampleCount) {
    	// The held-out count passed to the parent is the numHeldOut argument.
    	super(boxCox, samplesPerSeason, errorHorizonLength, numHeldOut, useFullErrorHistory, trainingSampleCount, 
    			true, InitializationVersion.Version2);
    }

}
