package com.ibm.research.time_series.ml.model_selection.selection.univariate;

/**
 * A forecasting algorithm that leaves some of its components out.
 */
public interface ForecastComponentFilter {

    /**
     * @return the components this algorithm leaves out
     */
    ComponentFilter getComponentFilter();
}
