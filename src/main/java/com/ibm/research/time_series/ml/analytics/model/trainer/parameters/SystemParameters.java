/*
 * Combines the name, retraining interval, training window, model fitting, sticky settings and
 * tenant views into one serializable system-parameters type.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

import com.ibm.research.time_series.ml.analytics.model.fit.parameters.ModelFittingParameters;

import java.io.Serializable;

public interface SystemParameters extends ModelNameProvider, RetrainingInterval, TrainingWindow, ModelFittingParameters,
		StickyAlarmCount, StickyMinDA, TenantIdProvider, Serializable {

}
