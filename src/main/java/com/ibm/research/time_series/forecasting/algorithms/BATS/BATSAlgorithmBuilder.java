/*
 * Collects BATS settings through chained setters that each return this builder, and build hands
 * the whole builder to a BATSAlgorithm constructor. Defaults come from BATSAlgorithm constants,
 * except that the constructor zeroes the error horizon and held-out count and turns off full error
 * history.
 */
package com.ibm.research.time_series.forecasting.algorithms.BATS;

import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithmBuilder;
import com.ibm.research.time_series.forecasting.errors.ErrorMetricBuilder.ErrorMetric;

/**
 * Builder class for BATSAlgorithm to enabled fluent builder style of construction.
 */
public class BATSAlgorithmBuilder extends AbstractRegularInitializingAlgorithmBuilder<BATSAlgorithm, BATSAlgorithmBuilder> {

	private boolean boxCox = true;

	private int[] samplesPerSeason = BATSAlgorithm.DEFAULT_SAMPLES_PER_SEASON;

	private BATSAlgorithm.InitializationVersion initializationVersion = BATSAlgorithm.DEFAULT_INITIALIZATION_VERSION;

	private ErrorMetric trainingErrorMetric = BATSAlgorithm.DEFAULT_TRAINING_ERROR_METRIC;

	/**
	 * This value is passed on unchecked; BATSAlgorithm decides what it means.
	 */
	private int trainingSampleCount = 0;
	

	/**
	 * With a horizon of 0, the inherited held-out rule accepts only a held-out count of 0, or a
	 * negative count, which resolves to 0. A positive count makes the algorithm constructor throw.
	 */
	public BATSAlgorithmBuilder() {
		setErrorHorizonLength(0);
		setNumHeldOut(0);
		setUseFullErrorHistory(false);
	}

	@Override
	public BATSAlgorithm build() {
		return new BATSAlgorithm(this, true);
	}

	public boolean isBoxCox() {
		return boxCox;
	}

	public BATSAlgorithmBuilder setBoxCox(boolean boxCox) {
		this.boxCox = boxCox;
		return this;
	}

	public int[] getSamplesPerSeason() {
		return samplesPerSeason;
	}

	/**
	 * The array is stored and later returned as given, not copied. Null is not rejected here,
	 * unlike the two setters below.
	 */
	public BATSAlgorithmBuilder setSamplesPerSeason(int[] samplesPerSeason) {
		this.samplesPerSeason = samplesPerSeason;
		return this;
	}

	public int getTrainingSampleCount() {
		return trainingSampleCount;
	}

	public BATSAlgorithmBuilder setTrainingSampleCount(int trainingSampleCount) {
		this.trainingSampleCount = trainingSampleCount;
		return this;
	}

	public BATSAlgorithm.InitializationVersion getInitializationVersion() {
		return initializationVersion;
	}

	public BATSAlgorithmBuilder setInitializationVersion(BATSAlgorithm.InitializationVersion initializationVersion) {
		if (initializationVersion == null)
			throw new IllegalArgumentException("Initialization version must not be null");
		this.initializationVersion = initializationVersion;
		return this;
	}

	public ErrorMetric getTrainingErrorMetric() {
		return trainingErrorMetric;
	}

	public BATSAlgorithmBuilder setTrainingErrorMetric(ErrorMetric trainingErrorMetric) {
		if (trainingErrorMetric == null)
			throw new IllegalArgumentException("error metric must not be null");
		this.trainingErrorMetric = trainingErrorMetric;
		return this;
	}

}
