/*
 * Holds an immutable Variant Invariant training configuration and hands out the trainers that use
 * it. The constructor copies everything from the builder and builds its system parameters once.
 * Window size, retraining interval, fitting and sticky-alarm settings are then answered by
 * delegating to that SystemParameters object, while the threshold, tenant id, DA flag and data
 * availability threshold are held here. getModelTrainer wraps the trainer in a
 * UnivariateModelPruner when model fitting is enabled, and equality, hashing and toString cover
 * the whole configuration.
 */
package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.ml.analytics.model.fit.pruning.UnivariateModelPruner;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json.ParametersToJSONTransform;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * The concrete {@link VariantInvariantModelTrainerParameters} implementation.
 * 
 */
public final class DefaultVariantInvariantModelTrainerParameters implements VariantInvariantModelTrainerParameters, VariantInvariantPreprocessingTransformTrainerParameters {
  
  private static final long serialVersionUID = -5374925486220487016L;
  /**
   * Only these two fields carry JSON property annotations; the tenant id, DA flag and availability
   * threshold have none.
   */
  @JsonProperty("systemParameters")
  private final SystemParameters systemParameters;
  @JsonProperty("anomalyDetectionThreshold")
  private final double anomalyDetectionThreshold;
  private final String tenantId;
  private final boolean useDAInMinLength;
  private final double dataAvailabilityThreshold;
  
  DefaultVariantInvariantModelTrainerParameters( final DefaultVariantInvariantModelTrainerParameters$Builder VariantInvariantModelTrainingParametersBuilder ) {
    // The system parameters are built once here, so later changes to the builder do not reach this
    // object.
    this.systemParameters = VariantInvariantModelTrainingParametersBuilder.modelFittingBuilder.build();
    this.anomalyDetectionThreshold = VariantInvariantModelTrainingParametersBuilder.anomalyDetectionThreshold;
    this.tenantId = VariantInvariantModelTrainingParametersBuilder.tenantId;
    this.useDAInMinLength = VariantInvariantModelTrainingParametersBuilder.useDAInMinLength;
    this.dataAvailabilityThreshold = VariantInvariantModelTrainingParametersBuilder.dataAvailabilityThreshold;
  }
  
  @Override
  public final String toString() {
    return (new ParametersToJSONTransform<DefaultVariantInvariantModelTrainerParameters>()).transform(this);
  }
  
  @Override
  public final boolean equals( final Object other ) {
    if (this == other) {
      return true;
    }
    if ( !(other instanceof DefaultVariantInvariantModelTrainerParameters) ) {
      return false;
    }
    
    final DefaultVariantInvariantModelTrainerParameters o = (DefaultVariantInvariantModelTrainerParameters) other;
    
    // All five fields are compared, with doubles compared by EqualsBuilder's bit-level rules, so
    // two configurations that differ only in tenant id are unequal.
    return new EqualsBuilder().
        append(this.systemParameters, o.systemParameters).
        append(anomalyDetectionThreshold, o.anomalyDetectionThreshold).
        append(this.tenantId, o.tenantId).
        append(this.useDAInMinLength, o.useDAInMinLength).
        append(this.dataAvailabilityThreshold, o.dataAvailabilityThreshold).
        build();
  }
  
  @Override
  public final int hashCode() {
    // Hashes the same five fields that equals compares, so equal objects also get equal hash
    // codes.
    return new HashCodeBuilder().
        append(this.systemParameters).
        append(anomalyDetectionThreshold).
        append(this.tenantId).
        append(this.useDAInMinLength).
        append(this.dataAvailabilityThreshold).
        build();
  }
  
  @Override
  public final boolean shouldTrainEarly() {
    return false;
  }
  
  @Override
  public final long getRequiredDataLength() {
    // The required data length is the training window size from the system parameters, the same
    // value getTrainingWindowSize returns.
    return this.systemParameters.getTrainingWindowSize();
  }
  
  @Override
  public final <T> PreprocessingTransformTrainer<T> getPreprocessingTrainer() {
    return new VariantInvariantPreprocessingTransformTrainer<T>(this);
  }
  
  @Override
  public final <T> UnivariateModelTrainer<T> getModelTrainer() {
    // With fitting enabled, the plain trainer is wrapped in a UnivariateModelPruner built with
    // this configuration; otherwise the plain trainer is returned. Both branches create new
    // instances on each call.
    if ( this.isModelFittingEnabled() ) {
      return new UnivariateModelPruner<T>(this, new VariantInvariantModelTrainer<T>(this));
    }
    else {
      return new VariantInvariantModelTrainer<T>(this);
    }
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
  public final double getAnomalyDetectionThreshold() {
    return this.anomalyDetectionThreshold;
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
    // Always reports univariate, which matches the single-series model the trainer builds.
    return true;
  }
}
