/*
 * Immutable predominant range trainer settings built from
 * DefaultPredominantRangeModelTrainerParameters$Builder. It serves both the model trainer and the
 * preprocessing trainer parameter interfaces. System values such as training window, retraining
 * interval, model fitting and sticky alarm settings are delegated to a wrapped SystemParameters,
 * while window size, tenant, data-availability options and the flat check are kept directly. Its
 * factory methods hand this object to new trainers, and equals, hashCode and a JSON toString cover
 * the same six fields.
 */
package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json.ParametersToJSONTransform;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class DefaultPredominantRangeModelTrainerParameters implements
		PredominantRangeModelTrainerParameters,
		PredominantRangePreprocessingTransformTrainerParameters {

	DefaultPredominantRangeModelTrainerParameters(
			final DefaultPredominantRangeModelTrainerParameters$Builder builder) {

		// The system parameters are built here from the builder's nested builder, so they reflect
		// that builder's state at construction time.
		this.systemParameters = builder.systemParametersBuilder.build();
		this.slidingWindowSize = builder.slidingWindowSize;
		this.tenantId = builder.tenantId;
		this.useDAInMinLength = builder.useDAInMinLength;
		this.extremeOutlierFlatCheck = builder.extremeOutlierFlatCheck;
		this.dataAvailabilityThreshold = builder.dataAvailabilityThreshold;

	}

	@Override
	public final String toString() {

		return new ParametersToJSONTransform<DefaultPredominantRangeModelTrainerParameters>().transform(this);

	}

	@Override
	public final boolean equals(final Object comparison) {

		if (this == comparison) {

			return true;

		}

		// instanceof also rejects null, so equals(null) is false.
		if (!(comparison instanceof DefaultPredominantRangeModelTrainerParameters)) {

			return false;

		}

		final DefaultPredominantRangeModelTrainerParameters that =
				(DefaultPredominantRangeModelTrainerParameters) comparison;

		// Compares the same six fields that hashCode combines, so equal objects keep equal hash
		// codes; a new field must be added to both.
		return new EqualsBuilder()
				.append(this.systemParameters, that.systemParameters)
				.append(this.slidingWindowSize, that.slidingWindowSize)
				.append(this.tenantId, that.tenantId)
				.append(this.useDAInMinLength, that.useDAInMinLength)
				.append(this.extremeOutlierFlatCheck, that.extremeOutlierFlatCheck)
				.append(this.dataAvailabilityThreshold, that.dataAvailabilityThreshold)
				.build();

	}

	@Override
	public final int hashCode() {

		return new HashCodeBuilder()
				.append(this.systemParameters)
				.append(this.slidingWindowSize)
				.append(this.tenantId)
				.append(this.useDAInMinLength)
				.append(this.extremeOutlierFlatCheck)
				.append(this.dataAvailabilityThreshold)
				.build();

	}

	/**
	 * The data length required for training is the system training window size, the same value
	 * getTrainingWindowSize returns.
	 */
	@Override
	public final long getRequiredDataLength() {

		return this.systemParameters.getTrainingWindowSize();

	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T> PreprocessingTransformTrainer<T> getPreprocessingTrainer() {

		// Creates a new trainer on every call, built with Object and cast unchecked to the
		// caller's type; the trainer receives this object as its parameters.
		return (PreprocessingTransformTrainer<T>) new PredominantRangePreprocessingTransformTrainer<Object>(this);

	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> UnivariateModelTrainer<T> getModelTrainer() {

		return (UnivariateModelTrainer<T>) new PredominantRangeModelTrainer<Object>(this);

	}

	@Override
	public final boolean isModelFittingEnabled() {

		return this.systemParameters.isModelFittingEnabled();

	}

	@Override
	public final double getModelFittingThreshold() {

		return this.systemParameters.getModelFittingThreshold();

	}

	@Override
	public final int getStickyAlarmCount() {

		return this.systemParameters.getStickyAlarmCount();

	}

	@Override
	public final double getStickyMinDA() {

		return this.systemParameters.getStickyMinDA();

	}

	@Override
	public final double getDataAvailabilityThreshold() {

		return this.dataAvailabilityThreshold;

	}

	@Override
	public final String getModelName() {

		return this.systemParameters.getModelName();

	}

	@Override
	public final long getRetrainingInterval() {

		return this.systemParameters.getRetrainingInterval();

	}

	@Override
	public final long getTrainingWindowSize() {

		return this.systemParameters.getTrainingWindowSize();

	}

	@Override
	public final int getWindowSize() {

		return this.slidingWindowSize;

	}

	/**
	 * Fixed: predominant range training never starts early, and isUnivariate always answers true,
	 * whatever the builder held.
	 */
	@Override
	public final boolean shouldTrainEarly() {

		return false;

	}

	@Override
	public final String getTenantId() {

		return this.tenantId;

	}

	@Override
	public final boolean useDAInMinLength() {

		return this.useDAInMinLength;

	}

	@Override
	public final boolean isUnivariate() {

		return true;

	}

	@Override
	public final boolean extremeOutlierFlatCheck() {

		return this.extremeOutlierFlatCheck;

	}

	private static final long serialVersionUID = -3070096758381789114L;

	// Instance Data

	@JsonProperty ("systemParameters") private final SystemParameters systemParameters;
	/**
	 * Only systemParameters and slidingWindowSize carry explicit JSON names; the remaining fields
	 * have no annotation.
	 */
	@JsonProperty ("slidingWindowSize") private final int slidingWindowSize;
	private final String tenantId;
	private final boolean useDAInMinLength;
	private final boolean extremeOutlierFlatCheck;
	private final double dataAvailabilityThreshold;

}
