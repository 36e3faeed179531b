/*
 * Fits a straight line to regularly spaced observations, using the sample index as the independent
 * variable. trainModel fits an initial batch at indices 0 to n-1 and then skips as many later
 * updates as values it trained on. updateInitializedModel adds each further value at the fitter's
 * next index. forecastAhead evaluates the line beyond the last index, and reset clears the base
 * class, the skip counter and the fitter together.
 */
package com.ibm.research.time_series.forecasting.algorithms.linear;

import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.util.OnlineLeastSquaresFitter;

import java.text.DecimalFormat;

public class RegularLinear extends AbstractRegularInitializingAlgorithm implements IRegularOnlineAlgorithm, ILinearRegressionAlgorithm {

	private static final long serialVersionUID = 932932121146863731L;

	/**
	 * Each constructor replaces this with a fitter built for the chosen history length.
	 */
	protected OnlineLeastSquaresFitter linearFitter = new OnlineLeastSquaresFitter();

	public static final int DEFAULT_MIN_TRAINING_SIZE = 2;

	private final int minTrainingSamples;

	/**
	 * Number of coming updateInitializedModel calls to drop; set by trainModel and cleared by
	 * resetModel.
	 */
	private int updatesToIgnore = 0;

	public RegularLinear() {
		this(1, true, DEFAULT_MIN_TRAINING_SIZE, 0);
	}

	public RegularLinear(int sampleHistoryLength) {
		this(1, true, DEFAULT_MIN_TRAINING_SIZE, sampleHistoryLength);
	}

	public RegularLinear(int minTrainingSamples, int sampleHistoryLength) {
		this(1, true, minTrainingSamples, sampleHistoryLength);
	}

	public RegularLinear(int regularBufferSize, boolean regularBufferOnTimeBoundaries, int sampleHistoryLength) {
		this(regularBufferSize, regularBufferOnTimeBoundaries, DEFAULT_MIN_TRAINING_SIZE, sampleHistoryLength);
	}


	/**
	 * With a positive history length, a minTrainingSamples above it is rejected. With no history
	 * length, minTrainingSamples must be at least 2. For example, (1,true,-1,10) trains on 10
	 * samples, (1,true,5,0) trains on 5, and (1,true,1,0) throws.
	 */
	public RegularLinear(int regularBufferSize, boolean regularBufferOnTimeBoundaries, int minTrainingSamples, int sampleHistoryLength) {
		super(regularBufferSize, regularBufferOnTimeBoundaries, 0); 

		// A negative minTrainingSamples with a history length means: train on the whole history.
		if (sampleHistoryLength > 0) {
			if (minTrainingSamples < 0) {
				this.minTrainingSamples = sampleHistoryLength;
			}
			else if (minTrainingSamples > sampleHistoryLength) {
				throw new IllegalArgumentException("minTrainingData must be <= sampleHistoryLength");
			}
			else {
				this.minTrainingSamples = minTrainingSamples;
			}
		} else {
			if (minTrainingSamples < DEFAULT_MIN_TRAINING_SIZE) {
				throw new IllegalArgumentException("minTrainingData must be >= "+DEFAULT_MIN_TRAINING_SIZE+" when sampleHistoryLength is not set.");
			}
			this.minTrainingSamples = minTrainingSamples;
		}

		linearFitter = new OnlineLeastSquaresFitter(sampleHistoryLength);
	}

	@Override
	public void resetModel() {
		// Clearing the skip counter here keeps stale skips from dropping values after the next
		// training.
		super.resetModel();
		updatesToIgnore = 0;
		linearFitter.resetModel();
	}

	@Override
	public double forecastAhead(int steps) {
		// When getSampleCount() is n, steps=1 evaluates x=n and steps=3 evaluates x=n+2, one and
		// three places past an index range of 0 to n-1.
		return linearFitter.valueAt(getSampleCount() + steps - 1);
	}

	@Override
	public String getAlgorithmIdentifier() {
		String id = super.getAlgorithmIdentifier();
		// At most three decimals are shown, so a slope of 0.12345 prints as 0.123.
		DecimalFormat f = new DecimalFormat("#.###");		
		return id + " (intercept="+f.format(linearFitter.getIntercept())+", slope="+f.format(linearFitter.getSlope())+")";
	}

	@Override
	public double getSlope() {
		return linearFitter.getSlope();
	}

	@Override
	public double getIntercept() {
		return linearFitter.getIntercept();
	}


	@Override
	public int getMinimumTrainingBufferSize() {
		return this.minTrainingSamples;
	}


	@Override
	public int trainModel(double... observations) {
		// Indices start at 0 on every call whatever the fitter already holds; three observations
		// are fitted at x = 0, 1, 2.
		double[] independentVars = new double[observations.length];
		int x = 0;
		for (int i=0; i<independentVars.length; i++) {
			independentVars[i] = x++;
		}
		this.linearFitter.updateModel(independentVars, observations);
		if (this.linearFitter.isInitialized()) {
			// On success the next observations.length calls to updateInitializedModel are dropped,
			// and 0 is returned.
			updatesToIgnore = observations.length;
			return 0;
		}
		else {
			// On failure the whole model is reset and twice the batch size is returned, so 4
			// observations give 8.
			this.resetModel();
			return observations.length << 1;
		}
	}

	@Override
	public void updateInitializedModel(double obs) {
		// After training on 3 values, the next 3 observations are not fitted and the fourth one
		// is.
		if (updatesToIgnore > 0) {
			updatesToIgnore--;
			return;
		}		
		// x is the fitter's own sample count, not the base-class count that forecastAhead uses.
		int x = linearFitter.getSampleCount();
		this.linearFitter.updateModel(x, obs);
	}

	@Override
	public String toString() {
		return "RegularLinear [linearFitter=" + linearFitter + ", minTrainingSamples=" + minTrainingSamples + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// updatesToIgnore is included, so two models with the same fit but different pending skips
		// hash differently; keep this in step with equals.
		int result = super.hashCode();
		result = prime * result + ((linearFitter == null) ? 0 : linearFitter.hashCode());
		result = prime * result + minTrainingSamples;
		result = prime * result + updatesToIgnore;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The superclass check runs first, so the base-class state must match as well as the three
		// fields compared below.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		RegularLinear other = (RegularLinear) obj;
		if (linearFitter == null) {
			if (other.linearFitter != null) {
				return false;
			}
		} else if (!linearFitter.equals(other.linearFitter)) {
			return false;
		}
		if (minTrainingSamples != other.minTrainingSamples) {
			return false;
		}
		if (updatesToIgnore != other.updatesToIgnore) {
			return false;
		}
		return true;
	}
}
