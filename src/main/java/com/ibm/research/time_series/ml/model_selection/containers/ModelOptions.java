/*
 * Holds the final settings a forecasting model is built with: how many periods to forecast,
 * confidence level, season length, whether outliers are excluded, and the locale.
 */
package com.ibm.research.time_series.ml.model_selection.containers;

import java.util.Locale;

public class ModelOptions {
    public final int forecastingPeriods;
    public final double confidenceLevel;
    public final int seasonLength;
    public final boolean excludeOutliers;
    public final Locale locale;

    public ModelOptions(int forecastingPeriods, double confidenceLevel, int seasonLength, boolean excludeOutliers, Locale locale){
        this.forecastingPeriods = forecastingPeriods;
        this.confidenceLevel = confidenceLevel;
        this.seasonLength = seasonLength;
        this.excludeOutliers = excludeOutliers;
        this.locale = locale;
    }

    /**
     * Forecast-count-only shorthand: confidence level and season length are set to -1, outliers
     * are kept, and the locale is US.
     */
    public ModelOptions(int forecastingPeriods){
        this.forecastingPeriods = forecastingPeriods;
        this.confidenceLevel = -1;
        this.seasonLength = -1;
        this.excludeOutliers = false;
        this.locale = Locale.US;
    }
}
