/*
 * Holds one immutable set of forecasting-bounds training parameters and hands out the trainers
 * that use it. The package-private constructor copies the builder's state once. After that, the
 * system parameters answer the window, retraining, model-fitting and sticky-alarm queries, and the
 * extreme-value parameters answer the threshold query. The remaining values come from its own
 * fields. getPreprocessingTrainer and getModelTrainer each return a new trainer bound to this
 * object, so both stages read the same settings. equals and hashCode cover the same seven fields.
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json.ParametersToJSONTransform;
import com.ibm.research.time_series.ml.analytics.transform.outlier.ExtremeValueRemovalTransformParameters;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class DefaultForecastingBoundsModelTrainerParameters implements ForecastingBoundsModelTrainerParameters, ForecastingBoundsPreprocessingTransformTrainerParameters {

	/**
	 * serial version id
	 */
	private static final long serialVersionUID = -3070096758381789114L;

	/**
	 * Only the two nested parameter objects carry explicit JSON property names.
	 */
	@JsonProperty("systemParameters")
	private final SystemParameters systemParameters;

	@JsonProperty("extremeValueRemovalParameters")
	private final ExtremeValueRemovalTransformParameters extremeValueRemovalParameters;

	private final String tenantId;
	private final boolean useDAInMinLength;
	private final boolean extremeOutlierFlatCheck;
	private final double dataAvailabilityThreshold;
	private final double confidence;

	/**
	 * Reachable only through the builder's build(). Later setter calls on the builder do not
	 * change the plain values copied here.
	 */
	DefaultForecastingBoundsModelTrainerParameters(DefaultForecastingBoundsModelTrainerParameters$Builder builder) {
		this.systemParameters = builder.systemBuilder.build();
		this.extremeValueRemovalParameters = builder.extremeValueRemovalBuilder.build();
		this.tenantId = builder.tenantId;
		this.useDAInMinLength = builder.useDAInMinLength;
		this.extremeOutlierFlatCheck = builder.extremeOutlierFlatCheck;
		this.dataAvailabilityThreshold = builder.dataAvailabilityThreshold;
		this.confidence = builder.confidence;
	}

	@Override
	public String toString() {
		// Renders the parameters as JSON through ParametersToJSONTransform rather than as a field
		// list.
		return new ParametersToJSONTransform<ForecastingBoundsModelTrainerParameters>().transform(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof DefaultForecastingBoundsModelTrainerParameters) {
			DefaultForecastingBoundsModelTrainerParameters other = (DefaultForecastingBoundsModelTrainerParameters) obj;
			// EqualsBuilder compares the doubles by their bit patterns. Because the class is
			// final, the instanceof test stays symmetric.
			return new EqualsBuilder()
					.append(systemParameters, other.systemParameters)
					.append(extremeValueRemovalParameters, other.extremeValueRemovalParameters)
					.append(tenantId, other.tenantId)
					.append(useDAInMinLength, other.useDAInMinLength)
					.append(extremeOutlierFlatCheck, other.extremeOutlierFlatCheck)
					.append(confidence, other.confidence)
					.append(dataAvailabilityThreshold, other.dataAvailabilityThreshold)
					.build();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
				.append(systemParameters)
				.append(extremeValueRemovalParameters)
				.append(tenantId)
				.append(useDAInMinLength)
				.append(extremeOutlierFlatCheck)
				.append(confidence)
				.append(dataAvailabilityThreshold)
				.build();
	}

	@Override
	public long getRequiredDataLength() {
		// Same value as getTrainingWindowSize, which the trainer uses as the length of the window
		// it cuts from the series.
		return systemParameters.getTrainingWindowSize();
	}

	@Override
	public <T> PreprocessingTransformTrainer<T> getPreprocessingTrainer() {
		return new ForecastingBoundsPreprocessingTransformTrainer<>(this);
	}

	@Override
	public <T> UnivariateModelTrainer<T> getModelTrainer() {
		return new ForecastingBoundsModelTrainer<>(this);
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
		return systemParameters.getStickyMinDA();
	}

	@Override
	public double getDataAvailabilityThreshold() {
		return dataAvailabilityThreshold;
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
	public boolean shouldTrainEarly() {
		// Fixed at false; no builder setting changes it.
		return false;
	}

	@Override
	public String getTenantId() {
		return this.tenantId;
	}

	@Override
	public boolean useDAInMinLength() {
		return useDAInMinLength;
	}

	@Override
	public boolean isUnivariate() {
		// Fixed at true: each model watches a single KPI id.
		return true;
	}

	@Override
	public boolean extremeOutlierFlatCheck() {
		return this.extremeOutlierFlatCheck;
	}

	@Override
	public double getConfidence() {
		return confidence;
	}

	@Override
	public int getWindowSize() {
		// Always 0. The trainer takes its window length from getTrainingWindowSize instead.
		return 0;
	}

	@Override
	public double getExtremeValueThreshold() {
		// Delegates to the nested extreme-value parameters, which hold the threshold set through
		// the builder.
		return extremeValueRemovalParameters.getExtremeValueThreshold();
	}

}
