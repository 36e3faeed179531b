package com.ibm.research.time_series.ml.analytics.transform.season.model;

import java.io.Serializable;

/**
 * A generic seasonal model.
 */
public interface SeasonalModel extends Serializable {

    /**
     * Returns the expected value
     * @param timestamp A timestamp
     * @return Expected value
     */
    public Double getExpectedValue(long timestamp);
    
    /**
     * Returns the standard deviation
     * @param timestamp A timestamp 
     * @return Standard deviation
     */
    @Deprecated
    public Double getStandardDeviation(long timestamp);

}
