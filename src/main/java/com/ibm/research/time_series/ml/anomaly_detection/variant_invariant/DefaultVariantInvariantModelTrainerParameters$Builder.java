/*
 * Collects settings for a Variant Invariant trainer configuration and turns them into an immutable
 * DefaultVariantInvariantModelTrainerParameters through build(). Training window, retraining and
 * system fitting settings go straight to an inner DefaultSystemParameters$Builder created with the
 * model name. The threshold, tenant id, DA flag and data availability threshold sit in
 * package-private fields that the parameters constructor reads directly. Each setter returns this
 * so calls can be chained, and setParameters copies an existing configuration so it can then be
 * changed.
 */
package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DefaultSystemParameters$Builder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;

public final class DefaultVariantInvariantModelTrainerParameters$Builder implements VariantInvariantModelTrainerParametersBuilder {
  
  final DefaultSystemParameters$Builder modelFittingBuilder = new DefaultSystemParameters$Builder(VariantInvariantModel.MODEL_NAME);
  /**
   * Defaults used when no setter is called: a threshold of -3.0, no tenant, the DA flag off and a
   * data availability threshold of 50.
   */
  double anomalyDetectionThreshold = -3.0;
  String tenantId = null;
  boolean useDAInMinLength = false;
  double dataAvailabilityThreshold = 50;
  
  @Override
  public final DefaultVariantInvariantModelTrainerParameters build() {
    // Each call builds a new parameters object from the current field values, so the builder can
    // keep being changed and reused afterwards.
    return new DefaultVariantInvariantModelTrainerParameters(this);
  }
  
  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setMaxTrainingWindowDays( final int maxTrainingWindowDays ) {
    this.modelFittingBuilder.setMaxTrainingWindowDays(maxTrainingWindowDays);
    return this;
  }

  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setRetrainingIntervalMinutes( final int retrainingIntervalMinutes ) {
    this.modelFittingBuilder.setRetrainingIntervalMinutes(retrainingIntervalMinutes);
    return this;
  }

  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setDataAvailabilityThreshold( final double dataAvailabilityThreshold ) {
    this.dataAvailabilityThreshold = dataAvailabilityThreshold;
    return this;
  }

  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setSystemModelFittingEnabled( final boolean b ) {
    this.modelFittingBuilder.setSystemModelFittingEnabled(b);
    return this;
  }

  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setSystemModelFittingThreshold( final double c ) {
    this.modelFittingBuilder.setSystemModelFittingThreshold(c);
    return this;
  }

  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setSystemStickyAlarmCount( final int c ) {
    this.modelFittingBuilder.setSystemStickyAlarmCount(c);
    return this;
  }

  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setSystemStickyMinDA( final Double d ) {
    this.modelFittingBuilder.setSystemStickyMinDA(d);
    return this;
  }

  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setAnomalyDetectionThreshold( final double anomalyDetectionThreshold ) {
    this.anomalyDetectionThreshold = anomalyDetectionThreshold;
    return this;
  }

  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setTenantId( final String tenantId ) {
    this.tenantId = tenantId;
    return this;
  }

  /**
   * The flag can only be turned on; no setter turns it back off once it is set.
   */
  @Override
  public final DefaultVariantInvariantModelTrainerParameters$Builder setUseDAInMinLength() {
    this.useDAInMinLength = true;
    return this;
  }
  
  @Override
  public final ParametersBuilder<VariantInvariantModelTrainerParameters> setParameters( final VariantInvariantModelTrainerParameters parameters ) {
    //Handle the system parameters
    this.modelFittingBuilder.setParameters(parameters);
    
    this.setAnomalyDetectionThreshold(parameters.getAnomalyDetectionThreshold());
    this.setTenantId(parameters.getTenantId());
    // Because the flag can only be set, copying parameters whose flag is off leaves an earlier
    // true value in this builder unchanged.
    if ( parameters.useDAInMinLength() ) {
      this.setUseDAInMinLength();
    }
    
    this.setDataAvailabilityThreshold(parameters.getDataAvailabilityThreshold());
    
    return this;
  }
}
