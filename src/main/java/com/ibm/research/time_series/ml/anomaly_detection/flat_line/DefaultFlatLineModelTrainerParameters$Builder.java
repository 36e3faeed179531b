/*
 * Mutable fluent builder for flat-line trainer parameters. System-level settings go to a nested
 * DefaultSystemParameters$Builder created with the flat-line model name. Window size, tenant, DA
 * flag and availability threshold are kept in package-visible fields that the parameters
 * constructor reads directly. Defaults are a window of 4, no tenant, the flag off and a threshold
 * of 50.0.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.DefaultSystemParameters$Builder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;

public final class DefaultFlatLineModelTrainerParameters$Builder implements FlatLineModelTrainerParametersBuilder {
	
	final DefaultSystemParameters$Builder systemParametersBuilder;
	int slidingWindowSize;
	String tenantId;
	boolean useDAInMinLength;
	double dataAvailabilityThreshold;

	public DefaultFlatLineModelTrainerParameters$Builder() {
		systemParametersBuilder = new DefaultSystemParameters$Builder(FlatLineModel.MODEL_NAME);
		slidingWindowSize = 4;
		tenantId = null;
		useDAInMinLength = false;
		dataAvailabilityThreshold = 50.0;
	}

	@Override
	public final DefaultFlatLineModelTrainerParameters build() {
		// The byte argument only selects the package-visible constructor, which delegates to the
		// private one; its value is ignored.
		return new DefaultFlatLineModelTrainerParameters(this, (byte) 0);
	}
	
	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setMaxTrainingWindowDays(int maxTrainingWindowDays) {
		systemParametersBuilder.setMaxTrainingWindowDays(maxTrainingWindowDays);
		return this;
	}

	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setRetrainingIntervalMinutes(int retrainingIntervalMinutes) {
		systemParametersBuilder.setRetrainingIntervalMinutes(retrainingIntervalMinutes);
		return this;
	}
	
	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setDataAvailabilityThreshold(double dataAvailabilityThreshold) {
		this.dataAvailabilityThreshold = dataAvailabilityThreshold;
		return this;
	}

	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setSystemModelFittingEnabled(boolean modelFittingEnabled) {
		systemParametersBuilder.setSystemModelFittingEnabled(modelFittingEnabled);
		return this;
	}

	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setSystemModelFittingThreshold(double modelFittingThreshold) {
		systemParametersBuilder.setSystemModelFittingThreshold(modelFittingThreshold);
		return this;
	}

	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setSystemStickyAlarmCount(int stickyAlarmCount) {
		systemParametersBuilder.setSystemStickyAlarmCount(stickyAlarmCount);
		return this;
	}
	

	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setSystemStickyMinDA(Double systemStickyMinDA) {
		systemParametersBuilder.setSystemStickyMinDA(systemStickyMinDA);
		return this;
	}

	@Override
	public final ParametersBuilder<FlatLineModelTrainerParameters> setParameters(FlatLineModelTrainerParameters parameters) {
		// The system parameters, sliding window size, tenant, DA flag and availability threshold
		// are copied.
		systemParametersBuilder.setParameters(parameters);
		// The source's getWindowSize value becomes the sliding window size.
		setSlidingWindowSize(parameters.getWindowSize());
		setTenantId(parameters.getTenantId());
	    // The flag can only be switched on. A source with the flag off leaves a builder flag that
	    // is already on unchanged.
	    if (parameters.useDAInMinLength()) {
			setUseDAInMinLength();
	    }
	    setDataAvailabilityThreshold(parameters.getDataAvailabilityThreshold());
		return this;
	}

	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setSlidingWindowSize(int slidingWindowSize) {
		this.slidingWindowSize = slidingWindowSize;
		return this;
	}
	
	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setTenantId(String tenantId) {
		this.tenantId = tenantId;
		return this;
	}
	
	@Override
	public final DefaultFlatLineModelTrainerParameters$Builder setUseDAInMinLength() {
		// No setter turns the flag back off once it is set.
		this.useDAInMinLength = true;
		return this;
	}

}
