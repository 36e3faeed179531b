/*
 * Wraps a trained regular algorithm that takes regressors, together with one regressor row per
 * future step, and turns it into a flat forecast array. getForecasts walks the horizon one step at
 * a time and feeds step h the regressor row h-1. The result has one value per step, or triples
 * whose middle slot holds the forecast, depending on the confidence level in the shared model
 * options.
 */
package com.ibm.research.time_series.ml.model_selection.containers.multivariate;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IRegularAlgorithmX;
import com.ibm.research.time_series.ml.model_selection.containers.AccuracyMetrics;
import com.ibm.research.time_series.ml.model_selection.containers.ForecastingModelContainer;
import com.ibm.research.time_series.ml.model_selection.containers.ModelOptions;

public class ARIMAXForecastingModelContainer extends ForecastingModelContainer<IRegularAlgorithmX> {
    /**
     * Holds one row of exogenous values per forecast step; getForecasts indexes it by step, so it
     * needs at least forecastingPeriods rows.
     */
    private double[][] regressors;

    public ARIMAXForecastingModelContainer(IRegularAlgorithmX model, double[][] regressors, AccuracyMetrics accuracyMetrics, ModelOptions modelOptions) {
        super(model, accuracyMetrics, modelOptions);
        this.regressors = regressors;
    }

    public double[] getRelativeContribution() {
        return model.getRelativeContribution();
    }

    @Override
    public double[] getForecasts() {
        // A confidence level of exactly -1 gives one slot per period, and any other value gives
        // three; for example, 4 periods give 12 slots.
        int fullsize = modelOptions.confidenceLevel == -1 ? modelOptions.forecastingPeriods : modelOptions.forecastingPeriods * 3;
        int offset = modelOptions.confidenceLevel == -1 ? 1 : 3;
        double[] forecasts = new double[fullsize];
        double[][] regressorMaster = regressors;

        for(int i = 0; i < forecasts.length; i+=offset) {
            try {
                if(modelOptions.confidenceLevel == -1)
                    forecasts[i] = model.forecastAhead(i+1, regressorMaster[i]);
                else {
                    int idx = i/3;
                    // Only the middle slot of each triple is filled. For example, i=3 gives idx=1,
                    // which forecasts 2 steps ahead with row 1 into slot 4, while slots 3 and 5
                    // stay 0.0.
                    forecasts[i+1] = model.forecastAhead(idx+1, regressorMaster[idx]);
                }
            } catch (PMException e) {
                e.printStackTrace();
                // A failed step leaves NaN in the slot that would have held its forecast, and the
                // loop goes on to the next step.
                forecasts[modelOptions.confidenceLevel == -1 ? i : i+1] = Double.NaN;
            }
        }

        return forecasts;
    }
}
