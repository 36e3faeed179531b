/*
 * Holds Holt-Winters settings in fields preset from HWSAlgorithm defaults, and each setter stores
 * its value unchecked and returns this builder for chaining. build() hands the builder itself to
 * the chosen algorithm's constructor instead of copying settings out. The builder can be reused,
 * because each build() call creates a new algorithm.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithmBuilder;
import com.ibm.research.time_series.forecasting.errors.ErrorMetricBuilder;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;

/**
 * Fluent builder of the Holt-Winters algorithms. Either a season length or a season selector
 * (with a maximum season length) must be set. {@link #build()} makes an {@link HWSMultiplicative}
 * for a multiplicative model type, and an {@link HWSAdditive} otherwise.
 */
public class HWSAlgorithmBuilder extends AbstractRegularInitializingAlgorithmBuilder<HWSAlgorithm, HWSAlgorithmBuilder> {

	private HWSAlgorithm$InitializationVersion initializationVersion = HWSAlgorithm.DEFAULT_INITIALIZATION_VERSION;
	private boolean forcedInitialization = HWSAlgorithm.DEFAULT_IS_FORCED_INITIALIZATION;
	private int trainingSeasonCount = HWSAlgorithm.DEFAULT_REQUIRED_TRAINING_SEASONS;
	private boolean damped = HWSAlgorithm.DEFAULT_IS_DAMPED;
	/**
	 * Starts at 0, unlike most numeric settings, which take HWSAlgorithm defaults.
	 */
	private int trainingSampleCount = 0;
	/**
	 * The selector and samplesPerSeason both start unset, so one of them has to be given before
	 * build().
	 */
	private IRegularSeasonSelector seasonSelector = null;
	private int samplesPerSeason = 0;
	/**
	 * Upper bound on the season length when a season selector is used instead of samplesPerSeason.
	 */
	private int maxSamplesPerSeason = HWSAlgorithm.DEFAULT_MAX_SEASON_LENGTH;
	private ErrorMetricBuilder.ErrorMetric trainingErrorMetric = HWSAlgorithm.DEFAULT_TRAINING_ERROR_METRIC;
	private boolean limitParameterGridSearch = HWSAlgorithm.DEFAULT_LIMIT_PARAMETER_GRID_SEARCH;
	private double varianceScaleOptimizationThresholdPercent = HWSAlgorithm.DEFAULT_VARIANCE_SCALE_OPTIMIZATION_THRESHOLD_PERCENT;
	private int maxTrainingSeasonLengths = HWSAlgorithm.DEFAULT_MAX_TRAINING_SEASON_LENGTHS;
	/**
	 * While this stays null, build() makes an HWSAdditive.
	 */
	private HWSModelType modelType = null;
	private HWSParameters modelParameters = null;

	public HWSAlgorithmBuilder() {
	}

	@Override
	public HWSAlgorithm build() {
		// Null is checked first because a builder with no model type still builds. A
		// multiplicative type such as AAM or AAdM gives HWSMultiplicative.
		if (modelType != null && modelType.isMultiplicative())
			return new HWSMultiplicative(this);
		// Reached for null and for every non-multiplicative type, e.g. AAA, AAdN or ANN.
		return new HWSAdditive(this);
	}

	public HWSAlgorithm$InitializationVersion getInitializationVersion() {
		return initializationVersion;
	}

	/**
	 * No check is made here, so a null version is stored and handed on at build().
	 */
	public HWSAlgorithmBuilder setInitializationVersion(HWSAlgorithm$InitializationVersion initializationVersion) {
		this.initializationVersion = initializationVersion;
		return this;
	}

	public boolean isForcedInitialization() {
		return forcedInitialization;
	}

	public HWSAlgorithmBuilder setForcedInitialization(boolean forcedInitialization) {
		this.forcedInitialization = forcedInitialization;
		return this;
	}

	public int getTrainingSeasonCount() {
		return trainingSeasonCount;
	}

	/**
	 * Stored without a range check, so zero or negative counts stay in the builder as given.
	 */
	public HWSAlgorithmBuilder setTrainingSeasonCount(int trainingSeasonCount) {
		this.trainingSeasonCount = trainingSeasonCount;
		return this;
	}

	public boolean isDamped() {
		return damped;
	}

	/**
	 * This is only a flag. The enum type set by setModelType carries its own damped flag, and this
	 * builder does not reconcile the two.
	 */
	public HWSAlgorithmBuilder setDamped(boolean damped) {
		this.damped = damped;
		return this;
	}

	public int getTrainingSampleCount() {
		return trainingSampleCount;
	}

	public HWSAlgorithmBuilder setTrainingSampleCount(int trainingSampleCount) {
		this.trainingSampleCount = trainingSampleCount;
		return this;
	}

	public IRegularSeasonSelector getSeasonSelector() {
		return seasonSelector;
	}

	/**
	 * Used with setMaxSamplesPerSeason as the alternative to a fixed setSamplesPerSeason.
	 */
	public HWSAlgorithmBuilder setSeasonSelector(IRegularSeasonSelector seasonSelector) {
		this.seasonSelector = seasonSelector;
		return this;
	}

	public int getSamplesPerSeason() {
		return samplesPerSeason;
	}

	/**
	 * Setting this does not clear a selector set earlier, so both stay stored.
	 */
	public HWSAlgorithmBuilder setSamplesPerSeason(int samplesPerSeason) {
		this.samplesPerSeason = samplesPerSeason;
		return this;
	}

	public int getMaxSamplesPerSeason() {
		return maxSamplesPerSeason;
	}

	public HWSAlgorithmBuilder setMaxSamplesPerSeason(int maxSamplesPerSeason) {
		this.maxSamplesPerSeason = maxSamplesPerSeason;
		return this;
	}

	public ErrorMetricBuilder.ErrorMetric getTrainingErrorMetric() {
		return trainingErrorMetric;
	}

	public HWSAlgorithmBuilder setTrainingErrorMetric(ErrorMetricBuilder.ErrorMetric trainingErrorMetric) {
		this.trainingErrorMetric = trainingErrorMetric;
		return this;
	}

	public boolean getLimitParameterGridSearch() {
		return limitParameterGridSearch;
	}

	public HWSAlgorithmBuilder setLimitParameterGridSearch(boolean limitParameterGridSearch) {
		this.limitParameterGridSearch = limitParameterGridSearch;
		return this;
	}

	public double getVarianceScaleOptimizationThresholdPercent() {
		return varianceScaleOptimizationThresholdPercent;
	}

	public HWSAlgorithmBuilder setVarianceScaleOptimizationThresholdPercent(double varianceScaleOptimizationThresholdPercent) {
		this.varianceScaleOptimizationThresholdPercent = varianceScaleOptimizationThresholdPercent;
		return this;
	}

	public int getMaxTrainingSeasonLengths() {
		return maxTrainingSeasonLengths;
	}

	public HWSAlgorithmBuilder setMaxTrainingSeasonLengths(int maxTrainingSeasonLengths) {
		this.maxTrainingSeasonLengths = maxTrainingSeasonLengths;
		return this;
	}

	public HWSModelType getModelType() {
		return modelType;
	}

	/**
	 * Decides which class build() returns: ANM, AAM and AAdM give HWSMultiplicative, and all other
	 * types give HWSAdditive.
	 */
	public HWSAlgorithmBuilder setModelType(HWSModelType modelType) {
		this.modelType = modelType;
		return this;
	}

	public HWSParameters getModelParameters() {
		return modelParameters;
	}

	/**
	 * Keeps the given object rather than a copy, and null is the default.
	 */
	public HWSAlgorithmBuilder setModelParameters(HWSParameters modelParameters) {
		this.modelParameters = modelParameters;
		return this;
	}
}
