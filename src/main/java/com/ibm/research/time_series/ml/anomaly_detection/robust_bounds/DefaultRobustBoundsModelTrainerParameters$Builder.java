/*
 * Gathers robust bounds training settings and hands itself to the parameters constructor in build,
 * which builds each nested builder once and copies the plain fields. Settings are split by owner.
 * The system builder gets the training window, retraining interval, model-fitting and sticky-alarm
 * settings. The season builder gets sample size, window width, seasonal window days and time zone.
 * The extreme-value builder gets its threshold, and the bisection builder gets the search limits,
 * iterations and tolerance. Thresholds, flags, tenant and data availability stay in this class.
 * setParameters copies a whole existing set, so setters called after it override the copied
 * values.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection.DefaultBisectionSearchParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DefaultSystemParameters$Builder;
import com.ibm.research.time_series.ml.analytics.transform.outlier.DefaultExtremeValueRemovalTransformParameters;
import com.ibm.research.time_series.ml.analytics.transform.season.DefaultSeasonTransformTrainerParameters$Builder;

/**
 * Mutable builder of {@link DefaultRobustBoundsModelTrainerParameters}, whose setters all return
 * this for chaining. System, season, extreme-value and bisection settings are stored in their
 * nested builders (which check them); the rest are stored in fields that the parameters
 * constructor reads.
 */
public final class DefaultRobustBoundsModelTrainerParameters$Builder implements RobustBoundsModelTrainerParametersBuilder {
	/**
	 * Seeded with RobustBoundsModel.MODEL_NAME; the built parameters report their model name by
	 * forwarding to the system parameters built from this builder.
	 */
	final DefaultSystemParameters$Builder systemBuilder = new DefaultSystemParameters$Builder(RobustBoundsModel.MODEL_NAME);
	final DefaultSeasonTransformTrainerParameters$Builder seasonBuilder = new DefaultSeasonTransformTrainerParameters$Builder();
	final DefaultExtremeValueRemovalTransformParameters.Builder extremeValueRemovalBuilder = new DefaultExtremeValueRemovalTransformParameters.Builder();
	/**
	 * The anomaly detection threshold is searched in [0.5, 10] when model fitting is enabled.
	 */
	final DefaultBisectionSearchParameters.Builder bisectionSearchBuilder = new DefaultBisectionSearchParameters.Builder()
			.setLowerSearchLimit(0.5)
			.setUpperSearchLimit(10.0);
	/**
	 * Neither threshold setter checks its range or relates the two values, so any double, NaN
	 * included, is stored as given.
	 */
	double anomalyDetectionThreshold = 1.5;
	double maximumAnomalyDetectionThreshold = 1.0;
	/**
	 * Default used unless setSpikeThreshold is called, and that setter only lets positive values
	 * replace it.
	 */
	double spikeThreshold = 10.0;
	boolean createBaselinesOnly = false;
	boolean trainEarly = false;
	boolean extremeOutlierFlatCheck = true;
	/**
	 * Stays null unless set, and setParameters copies a null tenant as well.
	 */
	String tenantId = null;
	boolean useDAInMinLength = false;
	/**
	 * Expressed as a percentage.
	 */
	double dataAvailabilityThreshold = 50.0;

	/**
	 * The constructor reads this builder's package-private fields directly, so a new field here
	 * also needs a line in that constructor, in equals and in hashCode.
	 */
	@Override
	public DefaultRobustBoundsModelTrainerParameters build() {
		return new DefaultRobustBoundsModelTrainerParameters(this);
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setMaximumAnomalyDetectionThreshold(final double maximumAnomalyDetectionThreshold) {
		this.maximumAnomalyDetectionThreshold = maximumAnomalyDetectionThreshold;
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setAnomalyDetectionThreshold(final double anomalyDetectionThreshold) {
		this.anomalyDetectionThreshold = anomalyDetectionThreshold;
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setOnlyCreateBaseLines(final boolean shouldOnlyCreateBaselines) {
		this.createBaselinesOnly = shouldOnlyCreateBaselines;
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setShouldTrainEarly(final boolean shouldTrainEarly) {
		this.trainEarly = shouldTrainEarly;
		return this;
	}

	/**
	 * The argument is unboxed on assignment, so null throws NullPointerException.
	 */
	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setExtremeOutlierFlatCheck(final Boolean extremeOutlierFlatCheck) {
		this.extremeOutlierFlatCheck = extremeOutlierFlatCheck;
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setSpikeThreshold(final double spikeThreshold) {
		// Written as a negated comparison so NaN is rejected too, since every comparison with NaN
		// is false: 0.0, -1.0 and NaN throw, while 0.001 passes.
		if (!(spikeThreshold > 0)) {
			throw new IllegalArgumentException(String.format("The spike threshold must be positive, but got %f", spikeThreshold));
		}
		this.spikeThreshold = spikeThreshold;
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setExtremeValueThreshold(final double extremeValueThreshold) {
		// Only forwarded; any range check on this value is left to the extreme-value builder.
		extremeValueRemovalBuilder.setExtremeValueThreshold(extremeValueThreshold);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setMinimumSampleSize(final int minimumSampleSize) {
		// The season settings are only forwarded, and any check on them is left to the season
		// builder.
		seasonBuilder.setMinimumSampleSize(minimumSampleSize);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setMinimumWindowWidthMinutes(final int minimumWindowWidthMinutes) {
		seasonBuilder.setMinimumWindowWidthMinutes(minimumWindowWidthMinutes);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setMaxSeasonalTrainingWindowDays(final int maxSeasonalTrainingWindowDays) {
		seasonBuilder.setMaxSeasonalTrainingWindowDays(maxSeasonalTrainingWindowDays);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setSystemTimeZone(final String timeZone) {
		seasonBuilder.setSystemTimeZone(timeZone);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setLowerSearchLimit(final double lower) {
		// Replaces the 0.5 lower limit set by the field initializer, and the next setter likewise
		// replaces the 10.0 upper limit.
		bisectionSearchBuilder.setLowerSearchLimit(lower);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setUpperSearchLimit(final double upper) {
		bisectionSearchBuilder.setUpperSearchLimit(upper);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setMaximumIterations(final int maximumIterations) {
		bisectionSearchBuilder.setMaximumIterations(maximumIterations);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setTolerance(final double tolerance) {
		bisectionSearchBuilder.setTolerance(tolerance);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setMaxTrainingWindowDays(final int maxTrainingWindowDays) {
		systemBuilder.setMaxTrainingWindowDays(maxTrainingWindowDays);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setRetrainingIntervalMinutes(final int retrainingIntervalMinutes) {
		systemBuilder.setRetrainingIntervalMinutes(retrainingIntervalMinutes);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setSystemModelFittingEnabled(final boolean modelFittingEnabled) {
		systemBuilder.setSystemModelFittingEnabled(modelFittingEnabled);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setSystemModelFittingThreshold(final double modelFittingThreshold) {
		systemBuilder.setSystemModelFittingThreshold(modelFittingThreshold);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setSystemStickyAlarmCount(final int stickyAlarmCount) {
		systemBuilder.setSystemStickyAlarmCount(stickyAlarmCount);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setSystemStickyMinDA(final Double stickyMinDA) {
		systemBuilder.setSystemStickyMinDA(stickyMinDA);
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setTenantId(final String tenantId) {
		this.tenantId = tenantId;
		return this;
	}

	/**
	 * One-way switch; no setter turns it back off.
	 */
	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setUseDAInMinLength() {
		this.useDAInMinLength = true;
		return this;
	}

	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setDataAvailabilityThreshold(final double dataAvailabilityThreshold) {
		// Stored without a range check; the value is a percentage, so 50.0 means half of the data.
		this.dataAvailabilityThreshold = dataAvailabilityThreshold;
		return this;
	}

	/**
	 * Copies settings from another parameter set. useDAInMinLength can only be switched on here,
	 * never off.
	 */
	@Override
	public DefaultRobustBoundsModelTrainerParameters$Builder setParameters(final RobustBoundsModelTrainerParameters parameters) {
		// Nested builders are updated first, then the plain fields go through this class's own
		// setters. A source whose spike threshold is not positive therefore throws at the
		// setSpikeThreshold call after the nested builders and the two anomaly thresholds have
		// already been overwritten, leaving the builder partly updated.
		systemBuilder.setParameters(parameters);
		// The season builder is updated through a static helper that takes the builder as an
		// argument, unlike the other three nested builders.
		DefaultSeasonTransformTrainerParameters$Builder.setParameters(seasonBuilder, parameters);
		extremeValueRemovalBuilder.setParameters(parameters);
		bisectionSearchBuilder.setParameters(parameters);
		setAnomalyDetectionThreshold(parameters.getAnomalyDetectionThreshold());
		setMaximumAnomalyDetectionThreshold(parameters.getMaximumAnomalyDetectionThreshold());
		setSpikeThreshold(parameters.getSpikeThreshold());
		setOnlyCreateBaseLines(parameters.shouldCreateBaselinesOnly());
		setShouldTrainEarly(parameters.shouldTrainEarly());
		// The getter returns a primitive boolean that is boxed for this setter, so this call
		// cannot pass null.
		setExtremeOutlierFlatCheck(parameters.extremeOutlierFlatCheck());
		setTenantId(parameters.getTenantId());
		if (parameters.useDAInMinLength()) {
			setUseDAInMinLength();
		}
		setDataAvailabilityThreshold(parameters.getDataAvailabilityThreshold());
		return this;
	}
}
