package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.season.model.SeasonalModel;

/**
 * Trainer of seasonal models
 * 
 */
public interface SeasonalModelTrainer {

    /**
     * 
     * Train a season model on the observed data.
     * 
     * @param cleanTrainingData
     *            The stream of training data. It must be clean data.
     * @return A seasonal correction that describes the expected value and standard deviation of the observations
     */
    SeasonalModel train(Iterable<Observation<Double>> cleanTrainingData);
}
