/*
 * Names the accuracy measures that AccuracyMetrics can report.
 */
package com.ibm.research.time_series.ml.model_selection.containers;

public enum Metrics {
    MSE, MASE, MAPE, AIC, RMSE, MAE
}
