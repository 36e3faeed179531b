/*
 * Forecasts every horizon as the most recent value. Each value given to
 * updateModelAfterComputingResidual replaces the stored one and raises the count. The model counts
 * as initialized from the first value, and reset clears both fields along with the base-class
 * state.
 */
package com.ibm.research.time_series.forecasting.algorithms.internal;

import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularErrorTrackingAlgorithm;

/**
 * Last value forecast. Operates on regular (or regularized) data.
 *
 */
public class LastValueAlgorithm extends AbstractRegularErrorTrackingAlgorithm {
	private static final long serialVersionUID = 1L;
	
	private double lastValue = Double.NaN;
	private int sampleCount = 0;

	public LastValueAlgorithm() {
		// Passes a buffer length of 1 on time boundaries to the base class.
		this(1, true);
	}
	
	protected LastValueAlgorithm(int bufferLength, boolean bufferOnTimeBoundary) {
		super(bufferLength, bufferOnTimeBoundary);
	}

	@Override
	public double forecastAhead(int steps) {
		// The step count is ignored; this is NaN until a value arrives.
		return lastValue;
	}

	@Override
	public int getSampleCount() {
		return sampleCount;
	}

	@Override
	public boolean isInitialized() {
		if (sampleCount > 0)
			return true;
		else
			return false;
	}

	@Override
	public void resetModel() {
		super.resetModel();
		lastValue = Double.NaN;
		sampleCount = 0;
	}

	@Override
	public void updateModelAfterComputingResidual(double value) {
		lastValue = value;
		sampleCount++;
	}

	@Override
	protected LastValueAlgorithm clone() {
		return (LastValueAlgorithm)super.clone();
	}

}
