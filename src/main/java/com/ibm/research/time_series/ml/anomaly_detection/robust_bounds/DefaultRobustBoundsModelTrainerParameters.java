/*
 * Immutable value holding every robust bounds training setting behind one interface. Each getter
 * either returns one of its own fields or forwards to one of the four nested parameter objects
 * built in the constructor. It also acts as a factory: each call to the two trainer getters
 * creates a new preprocessing trainer or model trainer that holds this instance. Equality and
 * hashing cover all thirteen fields, and toString renders the value as JSON through
 * ParametersToJSONTransform.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Range;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection.BisectionSearchParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json.ParametersToJSONTransform;
import com.ibm.research.time_series.ml.analytics.transform.outlier.ExtremeValueRemovalTransformParameters;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonTransformTrainerParameters;

import java.util.TimeZone;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Immutable parameter set for the robust bounds trainers. Create it through
 * {@link DefaultRobustBoundsModelTrainerParameters$Builder}; the nested system, season, extreme-value
 * and bisection parameters are built once, at construction.
 */
public final class DefaultRobustBoundsModelTrainerParameters implements RobustBoundsModelTrainerParameters {

	private static final long serialVersionUID = 6630914400735815386L;

	/**
	 * Only the first seven fields carry JsonProperty annotations; the six plain fields declared
	 * below have none.
	 */
	@JsonProperty("systemParameters")
	private final SystemParameters systemParameters;

	@JsonProperty("seasonParameters")
	private final SeasonTransformTrainerParameters seasonParameters;

	@JsonProperty("extremeValueRemovalParameters")
	private final ExtremeValueRemovalTransformParameters extremeValueRemovalParameters;

	@JsonProperty("bisectionSearchParameters")
	private final BisectionSearchParameters bisectionSearchParameters;

	@JsonProperty("anomalyDetectionThreshold")
	private final double anomalyDetectionThreshold;

	@JsonProperty("maximumAnomalyDetectionThreshold")
	private final double maximumAnomalyDetectionThreshold;

	@JsonProperty("spikeThreshold")
	private final double spikeThreshold;

	private final boolean createBaselinesOnly;
	private final boolean trainEarly;
	private final boolean extremeOutlierFlatCheck;
	private final String tenantId;
	private final boolean useDAInMinLength;
	private final double dataAvailabilityThreshold;

	/**
	 * Package-private, so instances come only from the builder.
	 */
	DefaultRobustBoundsModelTrainerParameters(final DefaultRobustBoundsModelTrainerParameters$Builder builder) {
		// Each nested builder is built once, per call to the builder's build, and every forwarding
		// getter below reads from these results.
		this.systemParameters = builder.systemBuilder.build();
		this.seasonParameters = builder.seasonBuilder.build();
		this.extremeValueRemovalParameters = builder.extremeValueRemovalBuilder.build();
		this.bisectionSearchParameters = builder.bisectionSearchBuilder.build();
		this.anomalyDetectionThreshold = builder.anomalyDetectionThreshold;
		this.maximumAnomalyDetectionThreshold = builder.maximumAnomalyDetectionThreshold;
		this.spikeThreshold = builder.spikeThreshold;
		this.createBaselinesOnly = builder.createBaselinesOnly;
		this.trainEarly = builder.trainEarly;
		this.extremeOutlierFlatCheck = builder.extremeOutlierFlatCheck;
		this.tenantId = builder.tenantId;
		this.useDAInMinLength = builder.useDAInMinLength;
		this.dataAvailabilityThreshold = builder.dataAvailabilityThreshold;
	}

	@Override
	public String toString() {
		// Each call runs a full JSON transform of this instance rather than returning a cached
		// string.
		return new ParametersToJSONTransform<RobustBoundsModelTrainerParameters>().transform(this);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DefaultRobustBoundsModelTrainerParameters)) {
			return false;
		}
		final DefaultRobustBoundsModelTrainerParameters other = (DefaultRobustBoundsModelTrainerParameters) obj;
		// EqualsBuilder compares the double fields by their bit patterns, so two NaN thresholds
		// count as equal, while 0.0 and -0.0 do not.
		return new EqualsBuilder()
				.append(systemParameters, other.systemParameters)
				.append(seasonParameters, other.seasonParameters)
				.append(extremeValueRemovalParameters, other.extremeValueRemovalParameters)
				.append(bisectionSearchParameters, other.bisectionSearchParameters)
				.append(anomalyDetectionThreshold, other.anomalyDetectionThreshold)
				.append(maximumAnomalyDetectionThreshold, other.maximumAnomalyDetectionThreshold)
				.append(spikeThreshold, other.spikeThreshold)
				.append(createBaselinesOnly, other.createBaselinesOnly)
				.append(trainEarly, other.trainEarly)
				.append(extremeOutlierFlatCheck, other.extremeOutlierFlatCheck)
				.append(tenantId, other.tenantId)
				.append(useDAInMinLength, other.useDAInMinLength)
				.append(dataAvailabilityThreshold, other.dataAvailabilityThreshold)
				.build();
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal instances get equal hash codes.
		return new HashCodeBuilder()
				.append(systemParameters)
				.append(seasonParameters)
				.append(extremeValueRemovalParameters)
				.append(bisectionSearchParameters)
				.append(anomalyDetectionThreshold)
				.append(maximumAnomalyDetectionThreshold)
				.append(spikeThreshold)
				.append(createBaselinesOnly)
				.append(trainEarly)
				.append(extremeOutlierFlatCheck)
				.append(tenantId)
				.append(useDAInMinLength)
				.append(dataAvailabilityThreshold)
				.build();
	}

	@Override
	public long getRequiredDataLength() {
		// Gives the same value as getTrainingWindowSize: the required data length is the system
		// training window.
		return systemParameters.getTrainingWindowSize();
	}

	@Override
	public <T> PreprocessingTransformTrainer<T> getPreprocessingTrainer() {
		// A new trainer is created on every call, each one holding this parameter set.
		return new RobustBoundsPreprocessingTransformTrainer<>(this);
	}

	@Override
	public <T> UnivariateModelTrainer<T> getModelTrainer() {
		return new RobustBoundsModelTrainer<>(this);
	}

	@Override
	public boolean isUnivariate() {
		// Always true for this parameter set.
		return true;
	}

	@Override
	public double getMaximumAnomalyDetectionThreshold() {
		return maximumAnomalyDetectionThreshold;
	}

	@Override
	public double getAnomalyDetectionThreshold() {
		return anomalyDetectionThreshold;
	}

	@Override
	public boolean shouldCreateBaselinesOnly() {
		return createBaselinesOnly;
	}

	@Override
	public boolean shouldTrainEarly() {
		return trainEarly;
	}

	@Override
	public boolean extremeOutlierFlatCheck() {
		return extremeOutlierFlatCheck;
	}

	@Override
	public double getSpikeThreshold() {
		return spikeThreshold;
	}

	@Override
	public double getExtremeValueThreshold() {
		return extremeValueRemovalParameters.getExtremeValueThreshold();
	}

	@Override
	public int getMinimumSampleSize() {
		return seasonParameters.getMinimumSampleSize();
	}

	@Override
	public long getMinimumWindowWidth() {
		// The builder takes this setting in minutes; the unit of the returned long is fixed by the
		// season parameters.
		return seasonParameters.getMinimumWindowWidth();
	}

	@Override
	public long getSeasonalTrainingWindowSize() {
		return seasonParameters.getSeasonalTrainingWindowSize();
	}

	@Override
	public TimeZone getSystemTimeZone() {
		return seasonParameters.getSystemTimeZone();
	}

	@Override
	public Range<Double> getParameterRange() {
		// Derived by the bisection parameters from the lower and upper search limits, 0.5 and 10.0
		// unless the builder replaced them.
		return bisectionSearchParameters.getParameterRange();
	}

	@Override
	public int getMaximumIterations() {
		return bisectionSearchParameters.getMaximumIterations();
	}

	@Override
	public double getTolerance() {
		return bisectionSearchParameters.getTolerance();
	}

	@Override
	public double getDataAvailabilityThreshold() {
		return dataAvailabilityThreshold;
	}

	@Override
	public boolean useDAInMinLength() {
		return useDAInMinLength;
	}

	@Override
	public String getTenantId() {
		return tenantId;
	}

	@Override
	public String getModelName() {
		return systemParameters.getModelName();
	}

	@Override
	public long getRetrainingInterval() {
		return systemParameters.getRetrainingInterval();
	}

	@Override
	public long getTrainingWindowSize() {
		return systemParameters.getTrainingWindowSize();
	}

	@Override
	public boolean isModelFittingEnabled() {
		return systemParameters.isModelFittingEnabled();
	}

	@Override
	public double getModelFittingThreshold() {
		return systemParameters.getModelFittingThreshold();
	}

	@Override
	public int getStickyAlarmCount() {
		return systemParameters.getStickyAlarmCount();
	}

	@Override
	public double getStickyMinDA() {
		// The builder accepts a boxed Double here, while this getter returns a primitive double
		// forwarded from the system parameters.
		return systemParameters.getStickyMinDA();
	}
}
