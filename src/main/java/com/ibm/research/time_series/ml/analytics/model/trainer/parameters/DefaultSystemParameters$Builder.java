/*
 * Mutable builder for DefaultSystemParameters. Setters take minutes and days, convert them to
 * milliseconds, validate them through UtilsAlgorithms and store them in package-private fields.
 * The DefaultSystemParameters constructor reads those fields directly. Model-fitting settings are
 * forwarded to a nested DefaultModelFittingParameters.Builder. The static setParameters copies an
 * existing SystemParameters into any SystemParametersBuilder by converting back to minutes and
 * days.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

import com.ibm.research.time_series.ml.analytics.model.fit.parameters.DefaultModelFittingParameters;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;

public final class DefaultSystemParameters$Builder implements SystemParametersBuilder<SystemParameters> {
	final DefaultModelFittingParameters.Builder modelFittingBuilder = new DefaultModelFittingParameters.Builder();
	final String modelName;
	/**
	 * The default is one day, 86,400,000 ms.
	 */
	long retrainingInterval = 86400_000;
	/**
	 * The default is 28 days, which is 2,419,200,000 ms. The L suffix keeps the product in long
	 * because it exceeds Integer.MAX_VALUE.
	 */
	long trainingWindow = 28 * 86400_000L; //MS
	int stickyAlarmCount = 5;
	double stickyMinDA = 90;
	String tenantId = null;

	public DefaultSystemParameters$Builder(String name) {
		// The name is passed through checkModelName before it is stored, so a builder never holds
		// an unchecked name.
		UtilsAlgorithms.checkModelName(name);
		modelName = name;
	}


	@Override
	public final DefaultSystemParameters build() {
		// The byte argument only selects the package-private constructor overload, which delegates
		// to the private one.
		return new DefaultSystemParameters(this, (byte) 0);
	}

	@Override
	public final DefaultSystemParameters$Builder setRetrainingIntervalMinutes(int intervalMinutes) {
		// The 60_000L literal widens the product to long before multiplying, so large minute
		// counts do not overflow int. For example, 15 minutes becomes 900,000 ms.
		UtilsAlgorithms.checkRetrainingInterval(intervalMinutes * 60_000L);
		retrainingInterval = intervalMinutes * 60_000L;
		return this;
	}

	@Override
	public final DefaultSystemParameters$Builder setMaxTrainingWindowDays(int maxTrainingWindowDays) {
		// For example, 7 days becomes 604,800,000 ms. Int arithmetic would overflow here from 25
		// days upward, which the long literal avoids.
		UtilsAlgorithms.checkTrainingWindow(maxTrainingWindowDays * 86400_000L);
		trainingWindow = maxTrainingWindowDays * 86400_000L;
		return this;
	}

	@Override
	public final DefaultSystemParameters$Builder setSystemModelFittingEnabled(boolean systemModelFittingEnabled) {
		modelFittingBuilder.setSystemModelFittingEnabled(systemModelFittingEnabled);
		return this;
	}


	@Override
	public final DefaultSystemParameters$Builder setSystemModelFittingThreshold(double modelFittingThreshold) {
		modelFittingBuilder.setSystemModelFittingThreshold(modelFittingThreshold);
		return this;
	}

	@Override
	public final DefaultSystemParameters$Builder setSystemStickyAlarmCount(int stickyAlarmCount) {
		this.stickyAlarmCount = stickyAlarmCount;
		return this;
	}

	@Override
	public final DefaultSystemParameters$Builder setSystemStickyMinDA(final Double stickyMinDA) {
		// The Double is unboxed on assignment, so passing null throws NullPointerException.
		this.stickyMinDA = stickyMinDA;
		return this;
	}

	@Override
	public final DefaultSystemParameters$Builder setTenantId(String tenantId) {
		this.tenantId = tenantId;
		return this;
	}

	@Override
	public final DefaultSystemParameters$Builder setParameters(final SystemParameters parameters) {
		setParameters(this, parameters);
		return this;
	}


	/**
	 * Converting back uses integer division, so partial minutes and partial days are truncated.
	 * For example, a 90,000 ms interval becomes 1 minute and is rebuilt as 60,000 ms. Each value
	 * passes back through the builder's own setters, so their validation applies to the copied
	 * values.
	 */
	public static final <B extends SystemParametersBuilder<?>, P extends SystemParameters> void setParameters(final B builder, final P parameters){
		builder.setRetrainingIntervalMinutes((int)(parameters.getRetrainingInterval() / (60_000)));
		builder.setMaxTrainingWindowDays((int)(parameters.getTrainingWindowSize() / (86400_000)));
		builder.setSystemModelFittingEnabled(parameters.isModelFittingEnabled());
		builder.setSystemModelFittingThreshold(parameters.getModelFittingThreshold());
		builder.setSystemStickyAlarmCount(parameters.getStickyAlarmCount());
		builder.setSystemStickyMinDA(parameters.getStickyMinDA());
		builder.setTenantId(parameters.getTenantId());
	}
}
