/*
 * Interface that merges the flat-check, training-task, generic and system parameter builder
 * contracts, all producing PredominantRangeModelTrainerParameters. It adds only a sliding window
 * size setter and narrows the return type of the extreme outlier flat-check setter.
 */
package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableFlatCheck;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ModelTrainingTaskParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.SystemParametersBuilder;
import com.ibm.research.time_series.ml.analytics.util.Builder;

/**
 * Parameters builder
 * 
 */
public interface PredominantRangeModelTrainerParametersBuilder extends
		ConfigurableFlatCheck<PredominantRangeModelTrainerParametersBuilder>,
		ModelTrainingTaskParametersBuilder<PredominantRangeModelTrainerParameters>,
		ParametersBuilder<PredominantRangeModelTrainerParameters>,
		SystemParametersBuilder<PredominantRangeModelTrainerParameters>
{
	/**
	 * The return type is narrowed to the concrete
	 * DefaultPredominantRangeModelTrainerParameters$Builder, so chained calls keep access to that
	 * type's methods.
	 */
	@Override
	public DefaultPredominantRangeModelTrainerParameters$Builder setExtremeOutlierFlatCheck(Boolean flatCheck);

	public Builder<PredominantRangeModelTrainerParameters> setSlidingWindowSize(int windowSize);	
}
