/*
 * Adapts VectorAutoregressionModel to forecast series whose values are lists of doubles.
 * trainModel splits the collection into one double series per list position, trains the regression
 * on them, and records the mean gap between ticks and the last tick. predict then forecasts each
 * step ahead from the trained history without changing it and places the results at evenly spaced
 * times. A trained model is required before predict.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

class VectorAutoRegressionForecastingModel implements ObservationForecastingModel<List<Double>> {

    private static final long serialVersionUID = -6883367970483104427L;

    private VectorAutoregressionModel model;

    /**
     * -1 means training picks the largest history the data allows; only the constructors set it,
     * so resetModel keeps it.
     */
    private int historyLength;

    /**
     * Stored as long, so the mean gap is truncated; e.g., 2.7 becomes 2.
     */
    private long averageInterArrivalTime;

    private long lastTimeUpdated;

    VectorAutoRegressionForecastingModel(int historySize) {
        this.historyLength = historySize;
        this.model = null;
        this.averageInterArrivalTime = -1;
        this.lastTimeUpdated = -1;
    }

    VectorAutoRegressionForecastingModel() {
        this.historyLength = -1;
        this.model = null;
        this.averageInterArrivalTime = -1;
        this.lastTimeUpdated = -1;
    }

    /**
     * Resets the underlying forecasting model, to enable retraining.
     */
    @Override
    public void resetModel() {
        this.model = null;
        this.averageInterArrivalTime = -1;
        this.lastTimeUpdated = -1;
    }

    /**
     * Trains the underlying forecasting model.
     * 
     * @return whether the model was able to train
     */
    @Override
    public boolean trainModel(ObservationCollection<List<Double>> collection) {
        // Needs at least two observations and, with a fixed history, more observations than its
        // length.
        if ((collection.size() > 1) && (historyLength < collection.size())) {
            // Builds one row per position of the first observation's list, each row holding that
            // position across all observations in time order; every list must be at least as long
            // as the first.
            double[][] depTimeseries = IntStream.range(0, collection.first().getValue().size()).mapToObj(i -> {
                return collection.toTimeSeries().map(ts -> ts.get(i)).materialize().stream()
                        .mapToDouble(Observation::getValue).toArray();
            }).toArray(double[][]::new);
            // A negative history length selects the overload that derives the history from the
            // data size; with a fixed length, training throws TSRuntimeException if it exceeds
            // what the data supports.
            this.model = historyLength < 0 ? VectorAutoregressionModel.train(depTimeseries)
                    : VectorAutoregressionModel.train(depTimeseries, historyLength);
            this.averageInterArrivalTime = (long)collection.toTimeSeries().reduce(GeneralReducers.describeTime()).meanInterArrivalTime;
            this.lastTimeUpdated = collection.last().getTimeTick();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Predicts the next values; the model must have been trained first.
     */
    @Override
    public ObservationCollection<Prediction<List<Double>>> predict(int numAhead, double et) {
        TSBuilder results = Observations.newBuilder();
        for (int stepsAhead = 1; stepsAhead <= numAhead; stepsAhead++) {
            Prediction<List<Double>> predictions = new Prediction<>(
                    DoubleStream.of(model.predict(stepsAhead, true)).boxed().collect(Collectors.toList()), null, null, Double.NaN);
            // Times step from the last tick by the truncated mean gap; e.g., last tick 50 and gap
            // 10 give 60 and 70 for two steps.
            results.add(lastTimeUpdated + averageInterArrivalTime * stepsAhead, predictions);
        }
        return results.result();
    }

}
