/*
 * Bundles a fitted model with the accuracy metrics and options it was built with; subclasses
 * supply the forecasts and may override the outlier list.
 */
package com.ibm.research.time_series.ml.model_selection.containers;

import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.ml.model_selection.containers.univariate.Outlier;

import java.util.ArrayList;
import java.util.List;

public abstract class ForecastingModelContainer<T> {

    protected T model;

    protected AccuracyMetrics accuracyMetrics;
    protected ModelOptions modelOptions;

    public ForecastingModelContainer(T model, AccuracyMetrics accuracyMetrics, ModelOptions modelOptions) {

        this.model = model;
        this.accuracyMetrics = accuracyMetrics;
        this.modelOptions = modelOptions;
    }

	public abstract double[] getForecasts();

	/**
	 * Default returns a new empty list on each call, so a caller may modify it without changing
	 * the container.
	 */
	public List<Outlier> getOutlierList() {
	    return new ArrayList<>();
    }

    /**
     * Anything that is not a ForecastingModel counts as multivariate, including a null model,
     * since instanceof is false for null.
     */
    public boolean isMultivariate() {
        return !(model instanceof ForecastingModel);
    }

    public T getModel() {
		return model;
	}

    public ModelOptions getModelOptions() {
        return modelOptions;
    }

    public AccuracyMetrics getAccuracyMetrics() {
        return accuracyMetrics;
    }

}
