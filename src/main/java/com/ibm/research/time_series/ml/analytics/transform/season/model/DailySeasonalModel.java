package com.ibm.research.time_series.ml.analytics.transform.season.model;

import java.io.Serializable;

/**
 * Expected value and standard deviation within one day; a WeeklySeasonalModel holds one of these
 * for each of the seven days.
 */
public interface DailySeasonalModel extends Serializable {
    
    /**
     * Returns the standard deviation.
     * @param timestamp A timestamp 
     * @return Standard deviation
     */
    public Double getStandardDeviation(long timestamp);
    
    /**
     * Returns the expected value
     * @param timestamp A timestamp
     * @return Expected value
     */
    public Double getExpectedValue(long timestamp);
    
}
