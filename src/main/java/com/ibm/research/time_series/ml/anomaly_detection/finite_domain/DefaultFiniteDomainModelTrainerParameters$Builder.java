/*
 * Collects finite domain trainer settings in mutable package-visible fields and turns them into an
 * immutable parameters object on build. System-wide settings are forwarded to a nested system
 * parameters builder created for the finite domain model name: retraining interval, training
 * window days, sticky alarm values and model fitting. Model-specific settings are checked and
 * stored here. Each setter returns the builder so calls can be chained, and every field starts
 * with a default, so build may be called after any sequence of setters.
 */
package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.google.common.collect.Range;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DefaultSystemParameters$Builder;

public final class DefaultFiniteDomainModelTrainerParameters$Builder
    implements
    FiniteDomainModelTrainerParametersBuilder {

  /**
   * Created with FiniteDomainModel.MODEL_NAME, so the built system parameters report that name
   * through getModelName.
   */
  final DefaultSystemParameters$Builder systemParametersBuilder =
      new DefaultSystemParameters$Builder(FiniteDomainModel.MODEL_NAME);

  int numberOfBuckets = 3;

  int windowSize = 10;

  double anomalyDetectionThreshold = 0.008;

  String tenantId = null;

  boolean useDAInMinLength = false;
  
  double dataAvailabilityThreshold = 50.0;

  @Override
  public DefaultFiniteDomainModelTrainerParameters build() {

    // Goes through the package-visible constructor, which reads all current field values and
    // builds the system parameters at that moment.
    return new DefaultFiniteDomainModelTrainerParameters(this, (byte) 0);
  }

  /**
   * Copies every setting from an existing parameters object through the individual setters, so
   * invalid source values throw here with the same messages.
   */
  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setParameters(FiniteDomainModelTrainerParameters parameters) {

    systemParametersBuilder.setParameters(parameters);

    setNumberOfBuckets(parameters.getNumberOfBuckets());
    setWindowSize(parameters.getWindowSize());
    setAnomalyDetectionThreshold(parameters.getAnomalyDetectionThreshold());
    setTenantId(parameters.getTenantId());
    // The flag is only ever turned on here: a source with the flag off leaves whatever this
    // builder already holds.
    if(parameters.useDAInMinLength()) {
      setUseDAInMinLength();
    }
    setDataAvailabilityThreshold(parameters.getDataAvailabilityThreshold());

    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setRetrainingIntervalMinutes(int retrainingIntervalMinutes) {

    systemParametersBuilder.setRetrainingIntervalMinutes(retrainingIntervalMinutes);

    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setDataAvailabilityThreshold(double dataAvailabilityThreshold) {

    this.dataAvailabilityThreshold = dataAvailabilityThreshold;
    return this;
  }
  
  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setMaxTrainingWindowDays(int maxTrainingWindowDays) {

    systemParametersBuilder.setMaxTrainingWindowDays(maxTrainingWindowDays);

    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setSystemStickyAlarmCount(int stickyAlarmCount) {
    
    systemParametersBuilder.setSystemStickyAlarmCount(stickyAlarmCount);

    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setSystemStickyMinDA(Double stickyMinDA) {
    
    systemParametersBuilder.setSystemStickyMinDA(stickyMinDA);
    return this;
  }
  
  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setSystemModelFittingEnabled(boolean modelFittingEnabled) {

    systemParametersBuilder.setSystemModelFittingEnabled(modelFittingEnabled);

    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setSystemModelFittingThreshold(double modelFittingThreshold) {

    systemParametersBuilder.setSystemModelFittingThreshold(modelFittingThreshold);

    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setNumberOfBuckets(int numberOfBuckets) {

    // Rejects fewer than two buckets; for example 1 throws while 2 is accepted.
    if (numberOfBuckets < 2) {

      throw new IllegalArgumentException(
          String.format("Expected at least two buckets, but got %d", numberOfBuckets));
    }

    this.numberOfBuckets = numberOfBuckets;

    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setWindowSize(int windowSize) {

    // Zero or negative sizes throw; 1 is the smallest accepted value.
    if (windowSize <= 0) {

      throw new IllegalArgumentException(
          String.format("Expected the window size to be at least one, but got %d", windowSize));
    }

    this.windowSize = windowSize;

    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setAnomalyDetectionThreshold(double anomalyDetectionThreshold) {

    Range<Double> range;

    // Range.closed includes both ends, so 0.0 and 1.0 are accepted while -0.1 or 1.01 throw.
    if (!(range = Range.closed(0.0, 1.0)).contains(anomalyDetectionThreshold)) {

      throw new IllegalArgumentException(String.format(
          "The anomaly detection threshold (%f) must be in the range %s",
          anomalyDetectionThreshold, range));
    }

    this.anomalyDetectionThreshold = anomalyDetectionThreshold;

    return this;
  }
  
  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setTenantId(String tenantId) {
    
    this.tenantId = tenantId;
    
    return this;
  }

  @Override
  public DefaultFiniteDomainModelTrainerParameters$Builder setUseDAInMinLength() {
    
    useDAInMinLength = true;
    
    return this;
  }

}
