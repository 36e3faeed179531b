package com.ibm.research.time_series.ml.model_selection.selection.univariate;

/**
 * The Holt-Winters components a candidate model leaves out: none, the trend, the seasonality, or
 * both.
 */
public enum ComponentFilter {
    NONE,
    TREND,
    SEASONALITY,
    TREND_AND_SEASONALITY
}
