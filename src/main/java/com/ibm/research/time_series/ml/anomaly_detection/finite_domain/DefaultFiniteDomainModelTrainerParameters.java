/*
 * Holds an immutable snapshot of finite domain trainer settings and hands out the preprocessing
 * and model trainers that consume them. It is created only through its builder, which reaches the
 * private constructor via a package-visible overload. General settings are answered by delegating
 * to the embedded system parameters. Bucket count, window size, anomaly threshold, tenant id, the
 * availability flag and the availability threshold are stored directly. Equality and hashing use
 * the same seven fields, so two objects built from the same settings compare equal and hash alike.
 */
package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DefaultSystemParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.service.provider.json.ParametersToJSONTransform;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class DefaultFiniteDomainModelTrainerParameters implements FiniteDomainModelTrainerParameters {

  private static final long serialVersionUID = -1207118066317617227L;

  /**
   * Only the system parameters, bucket count, window size and threshold carry JsonProperty
   * annotations; the remaining fields have none.
   */
  @JsonProperty("systemParameters")
  private final DefaultSystemParameters systemParameters;

  @JsonProperty("numberOfBuckets")
  private final int numberOfBuckets;

  @JsonProperty("windowSize")
  private final int windowSize;

  @JsonProperty("anomalyDetectionThreshold")
  private final double anomalyDetectionThreshold;

  private final String tenantId;

  private final boolean useDAInMinLength;
  
  private final double dataAvailabilityThreshold;

  private DefaultFiniteDomainModelTrainerParameters(DefaultFiniteDomainModelTrainerParameters$Builder builder) {

    // Primitive and string fields are copied from the builder at construction time, so setter
    // calls made on the builder afterwards do not change them here.
    systemParameters = builder.systemParametersBuilder.build();
    numberOfBuckets = builder.numberOfBuckets;
    windowSize = builder.windowSize;
    anomalyDetectionThreshold = builder.anomalyDetectionThreshold;
    tenantId = builder.tenantId;
    useDAInMinLength = builder.useDAInMinLength;
    dataAvailabilityThreshold = builder.dataAvailabilityThreshold;
  }

  @Override
  public <T> PreprocessingTransformTrainer<T> getPreprocessingTrainer() {

    // Each call creates a new trainer bound to this parameters object.
    return new FiniteDomainPreprocessingTransformTrainer<>(this);
  }

  @Override
  public <T> UnivariateModelTrainer<T> getModelTrainer() {

    return new FiniteDomainModelTrainer<>(this);
  }

  @Override
  public String toString() {

    return new ParametersToJSONTransform<>().transform(this);
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof DefaultFiniteDomainModelTrainerParameters)) {
      return false;
    }

    DefaultFiniteDomainModelTrainerParameters that = (DefaultFiniteDomainModelTrainerParameters) obj;

    EqualsBuilder builder = new EqualsBuilder();

    // A field added to the class must be appended both here and in hashCode to keep the two
    // consistent.
    builder.append(this.systemParameters, that.systemParameters);
    builder.append(this.numberOfBuckets, that.numberOfBuckets);
    builder.append(this.windowSize, that.windowSize);
    builder.append(this.anomalyDetectionThreshold, that.anomalyDetectionThreshold);
    builder.append(this.tenantId, that.tenantId);
    builder.append(this.useDAInMinLength, that.useDAInMinLength);
    builder.append(this.dataAvailabilityThreshold, that.dataAvailabilityThreshold);

    return builder.build();
  }

  @Override
  public int hashCode() {

    HashCodeBuilder builder = new HashCodeBuilder();

    builder.append(this.systemParameters);
    builder.append(this.numberOfBuckets);
    builder.append(this.windowSize);
    builder.append(this.anomalyDetectionThreshold);
    builder.append(this.tenantId);
    builder.append(this.useDAInMinLength);
    builder.append(this.dataAvailabilityThreshold);

    return builder.build();
  }

  @Override
  public String getModelName() {

    // The system-level getters delegate to the system parameters object, so their values come from
    // the nested builder's settings.
    return systemParameters.getModelName();
  }

  @Override
  public long getTrainingWindowSize() {

    return systemParameters.getTrainingWindowSize();
  }

  @Override
  public long getRetrainingInterval() {

    return systemParameters.getRetrainingInterval();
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
  
  /**
   * @return long The minimum amount of data needed in order to evaluate (the training window size).
   */
  @Override
  public long getRequiredDataLength() {
    // Yields the training window size, the same value as getTrainingWindowSize.
    return systemParameters.getTrainingWindowSize();
  }

  @Override
  public double getDataAvailabilityThreshold() {
    // Stored directly rather than in the system parameters, and defaults to 50.0 when the
    // builder's setter is never called.
    return dataAvailabilityThreshold;
  }

  @Override
  public int getNumberOfBuckets() {

    return numberOfBuckets;
  }

  @Override
  public int getWindowSize() {

    return windowSize;
  }

  @Override
  public double getAnomalyDetectionThreshold() {

    return anomalyDetectionThreshold;
  }

  @Override
  public boolean shouldTrainEarly() {

    return false;
  }
  
  @Override
  public String getTenantId() {
    // Null unless a tenant id was set on the builder.
    return tenantId;
  }

  @Override
  public boolean useDAInMinLength() {
    
    return useDAInMinLength;
  }

  @Override
  public boolean isUnivariate() {
    return true;
  }

  // Package-visible entry point used by the builder
  DefaultFiniteDomainModelTrainerParameters(DefaultFiniteDomainModelTrainerParameters$Builder builder,
      byte accessMarker) {
    // The byte argument is ignored; construction is delegated to the private constructor.
    this(builder);
  }

}
