package com.ibm.research.time_series.ml.analytics.transform.season;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Parameters needed for season transform trainers.
 * 
 * See {@link #getMinimumSampleSize()}, {@link #getMinimumWindowWidth()},
 * {@link #getSystemTimeZone()}, {@link #getSeasonalTrainingWindowSize()}
 * 
 */
public interface SeasonTransformTrainerParameters extends Serializable {

    /**
     * Everything (time series or bucket) must have enough data points to compute the percentile bounds.
     * 
     * @return The minimum number of data points needed for each composite percentile
     *         object/shape series time series.
     */
    int getMinimumSampleSize();

    /**
     * The buckets are constructed with a desired default/minimum width.
     * 
     * @return The minimum bucket width in milliseconds.
     */
    long getMinimumWindowWidth();

    /**
     * @return The max amount of time in milliseconds to use for the training of the season
     *         parameters (the length of time or window to look back in time).
     */
    long getSeasonalTrainingWindowSize();

    /**
     * The bucket algorithms need an assigned time-zone.
     * 
     * @return The time zone to use.
     */
    TimeZone getSystemTimeZone();
}
