package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.season.model.SeasonalModel;

/**
 * A season transformer
 * 
 */
public interface SeasonalModelBackedTransformInterface {

    /**
     * Performs the season transform
     * 
     * @param observation The observation
     * @return The transformed value, taking season into account
     */
    Observation<Double> transform(Observation<Double> observation);

    /**
     * Returns the seasonal model
     * 
     * @return The seasonal model
     */
    SeasonalModel getCorrection();
}
