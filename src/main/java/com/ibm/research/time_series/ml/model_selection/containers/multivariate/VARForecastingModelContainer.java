/*
 * Wraps a trained vector autoregression model and exposes its forecasts and relative contribution
 * through the common container type.
 */
package com.ibm.research.time_series.ml.model_selection.containers.multivariate;

import com.ibm.research.time_series.ml.model_selection.containers.AccuracyMetrics;
import com.ibm.research.time_series.ml.model_selection.containers.ForecastingModelContainer;
import com.ibm.research.time_series.ml.model_selection.containers.ModelOptions;
import com.ibm.research.time_series.transforms.forecastors.VectorAutoregressionModel;

public class VARForecastingModelContainer extends ForecastingModelContainer<VectorAutoregressionModel> {

    public VARForecastingModelContainer(VectorAutoregressionModel model, AccuracyMetrics metrics, ModelOptions options) {
        super(model, metrics, options);
    }

    @Override
    public double[] getForecasts() {
        // The layout is always triples, whatever the confidence level. Only the middle slot is
        // written, with the first element of each one-step prediction, and the outer slots stay
        // 0.0.
        double[] forecasts = new double[modelOptions.forecastingPeriods*3];

        for(int i = 0; i < modelOptions.forecastingPeriods*3; i+=3) {
            double[] next = model.predict(1);
            forecasts[i+1] = next[0];
        }

        return forecasts;
    }

    public double[] getRelativeContribution() {
        return model.getRelativeContribution(0);
    }
}
