/*
 * Builder for SystemParameters that combines model-fitting setters with unit-converting setters.
 * The retraining interval is given in minutes and the training window in days. The built
 * parameters report both in milliseconds, as DefaultSystemParameters$Builder shows.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

import com.ibm.research.time_series.ml.analytics.model.fit.parameters.ModelFittingParametersBuilder;

public interface SystemParametersBuilder<T extends SystemParameters>
		extends ModelFittingParametersBuilder<T>, ParametersBuilder<T> {

	public SystemParametersBuilder<T> setRetrainingIntervalMinutes(int retrainingIntervalMinutes);

	public SystemParametersBuilder<T> setMaxTrainingWindowDays(int maxTrainingWindowDays);

	public SystemParametersBuilder<T> setSystemStickyAlarmCount(int stickyAlarmCount);
    
	public SystemParametersBuilder<T> setSystemStickyMinDA(final Double stickyMinDA);
	
	public SystemParametersBuilder<T> setTenantId(String tenantId);
}
