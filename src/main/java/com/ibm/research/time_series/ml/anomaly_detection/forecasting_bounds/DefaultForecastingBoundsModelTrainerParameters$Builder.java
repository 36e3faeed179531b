/*
 * Collects forecasting-bounds training settings and turns them into an immutable
 * DefaultForecastingBoundsModelTrainerParameters. The system settings (training window, retraining
 * interval, model fitting, sticky alarms) go to a DefaultSystemParameters$Builder. The
 * extreme-value threshold goes to an extreme-value removal builder. The other settings stay in
 * package-private fields, which the parameters constructor reads directly. Each setter returns
 * this builder, so calls can be chained in any order before build().
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DefaultSystemParameters$Builder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;
import com.ibm.research.time_series.ml.analytics.transform.outlier.DefaultExtremeValueRemovalTransformParameters;

public final class DefaultForecastingBoundsModelTrainerParameters$Builder implements ForecastingBoundsModelTrainerParametersBuilder {
    /**
     * Seeded with ForecastingBoundsModel.MODEL_NAME, so built parameters report that name from
     * getModelName.
     */
    final DefaultSystemParameters$Builder systemBuilder = new DefaultSystemParameters$Builder(ForecastingBoundsModel.MODEL_NAME);
    final DefaultExtremeValueRemovalTransformParameters.Builder extremeValueRemovalBuilder = new DefaultExtremeValueRemovalTransformParameters.Builder();
    String tenantId = null;
    boolean useDAInMinLength = false;
    /**
     * Evaluates to 50.0. Unlike the system settings, this threshold is held here and not in
     * systemBuilder.
     */
    double dataAvailabilityThreshold = 0.5 * 100.0;
    boolean extremeOutlierFlatCheck = true;
    /**
     * Default confidence handed to each trained ForecastingBoundsModel.
     */
    double confidence = 0.999999;

    @Override
    public DefaultForecastingBoundsModelTrainerParameters build() {
        // The constructor copies the current field values and calls build() on both nested
        // builders.
        return new DefaultForecastingBoundsModelTrainerParameters(this);
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setMaxTrainingWindowDays(int maxTrainingWindowDays) {
        systemBuilder.setMaxTrainingWindowDays(maxTrainingWindowDays);
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setRetrainingIntervalMinutes(int retrainingIntervalInMinutes) {
        systemBuilder.setRetrainingIntervalMinutes(retrainingIntervalInMinutes);
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setDataAvailabilityThreshold(double dataAvailabilityThreshold) {
        this.dataAvailabilityThreshold = dataAvailabilityThreshold;
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setSystemModelFittingEnabled(boolean shouldUpdateModelFittingModel) {
        systemBuilder.setSystemModelFittingEnabled(shouldUpdateModelFittingModel);
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setSystemModelFittingThreshold(double systemModelFittingThreshold) {
        systemBuilder.setSystemModelFittingThreshold(systemModelFittingThreshold);
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setSystemStickyAlarmCount(int systemStickyAlarmCount) {
        systemBuilder.setSystemStickyAlarmCount(systemStickyAlarmCount);
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setExtremeOutlierFlatCheck(Boolean extremeOutlierFlatCheck) {
        // The Boolean is unboxed into a primitive field, so passing null throws a
        // NullPointerException.
        this.extremeOutlierFlatCheck = extremeOutlierFlatCheck;
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setSystemStickyMinDA(Double minDA) {
        systemBuilder.setSystemStickyMinDA(minDA);
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setExtremeValueThreshold(double extremeValueThreshold) {
        extremeValueRemovalBuilder.setExtremeValueThreshold(extremeValueThreshold);
        return this;
    }

    @Override
    public ParametersBuilder<ForecastingBoundsModelTrainerParameters> setParameters(ForecastingBoundsModelTrainerParameters ModelTrainerParameters) {
        systemBuilder.setParameters(ModelTrainerParameters);
        extremeValueRemovalBuilder.setParameters(ModelTrainerParameters);
        setExtremeOutlierFlatCheck(ModelTrainerParameters.extremeOutlierFlatCheck());
        setTenantId(ModelTrainerParameters.getTenantId());
        if (ModelTrainerParameters.useDAInMinLength()) {
            setUseDAInMinLength();
        }
        setDataAvailabilityThreshold(ModelTrainerParameters.getDataAvailabilityThreshold());

        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    @Override
    public DefaultForecastingBoundsModelTrainerParameters$Builder setUseDAInMinLength() {
        // Takes no argument: the flag stays false until this is called.
        useDAInMinLength = true;
        return this;
    }

    public DefaultForecastingBoundsModelTrainerParameters$Builder setConfidence(Double confidence) {
        // Unboxing into the double field rejects null with a NullPointerException.
        this.confidence = confidence;
        return this;
    }

}
