/*
 * Lets a caller check whether training produced a model, then fetch the best model wrapped in a
 * forecasting container.
 */
package com.ibm.research.time_series.ml.model_selection.selection;

import com.ibm.research.time_series.ml.model_selection.containers.ForecastingModelContainer;

public interface ModelSelector<MODEL> {
    boolean modelExists();
    ForecastingModelContainer<MODEL> findBest();
}
