/*
 * Forecasts the next values of a series of any value type with a Markov model of fixed order.
 * trainModel slides a window of order + 1 observations over the collection, teaches the model that
 * the first order values are followed by the last one, and keeps the final order values as the
 * starting state. predict asks the model for the most likely sequence from that state and places
 * it at evenly spaced times after the last training tick, using the mean inter-arrival time.
 * Training must come before predicting, since history starts as null.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ts_functions.algorithms.markov.Histogram;
import com.ibm.research.time_series.ts_functions.algorithms.markov.ItemWeight;
import com.ibm.research.time_series.ts_functions.algorithms.markov.MarkovModel;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Uses a {@link MarkovModel} to do forecasting using markov chain based
 * forecasting.
 */
class MarkovForecastingModel<T> implements ObservationForecastingModel<T> {

    private static final long serialVersionUID = -3248592365821615883L;

    private MarkovModel<T> model;

    /**
     * Number of preceding values in a state; resetModel reuses it to build a new model.
     */
    private int order;

    /**
     * The last order values seen in training, the state that predictions start from.
     */
    private List<T> history;

    /**
     * This and lastTimeUpdated hold -1 until training sets them.
     */
    private double avgInterArrivalTime;

    private long lastTimeUpdated;

    MarkovForecastingModel(int order) {
        this.order = order;
        this.model = new MarkovModel<>(order);
        this.history = null;
        this.avgInterArrivalTime = -1;
        this.lastTimeUpdated = -1;
    }

    /**
     * Resets the underlying forecasting model, to enable retraining.
     */
    @Override
    public void resetModel() {
        this.model = new MarkovModel<>(order);
        this.history = null;
        this.avgInterArrivalTime = -1;
        this.lastTimeUpdated = -1;
    }

    /**
     * Trains the underlying forecasting model.
     * 
     * @return whether the model was able to train
     */
    @Override
    public boolean trainModel(ObservationCollection<T> collection) {
        // At least order + 1 observations are needed for one full window; e.g., order 2 needs
        // three.
        if (collection.size() <= order) {
            return false;
        }
        avgInterArrivalTime = collection.toTimeSeries().reduce(GeneralReducers.describeTime()).meanInterArrivalTime;
        lastTimeUpdated = collection.last().getTimeTick();
        
        ObservationCollection<Segment<T>> segments = collection.toTimeSeries().segment(order + 1).materialize();
        
        for (Observation<Segment<T>> obsSegment : segments) {
            List<T> window = obsSegment.getValue().toCollection().stream().map(v -> v.getValue()).collect(Collectors.toList());
            // All values but the last form the state, and the last is the value observed to follow
            // it.
            model.update(window.subList(0, window.size() - 1), window.get(window.size() - 1));
            // Only the window at the last segment's tick supplies the history: its last order
            // values, with the oldest dropped.
            if (obsSegment.getTimeTick() == segments.last().getTimeTick()) {
                history = window.subList(1, window.size());
            }
        }

        return true;
    }

    /**
     * Predicts the next values; the model must have been trained first.
     */
    @Override
    public ObservationCollection<Prediction<T>> predict(int numAhead, double et) {
        // The model returns a histogram over candidate sequences of numAhead values, and the most
        // weighted one is used; the resulting predictions carry no bounds and a NaN error.
        Histogram<List<T>> h = model.predict(history, numAhead);
        Optional<ItemWeight<List<T>>> tuple = h.getMax();
        if (tuple.isPresent()) {
            TSBuilder builder = Observations.newBuilder();
            List<T> pred = tuple.get().item;
            for (int i=0; i<pred.size(); i++) {
                Observation<Prediction<T>> obs = new Observation<>(
                        (long)(lastTimeUpdated + (i+1) * avgInterArrivalTime),
                        new Prediction<>(pred.get(i), null, null, Double.NaN));
                builder.add(obs);
            }
            return builder.result();
        } else {
            // An empty histogram means the model offered no continuation from the final state,
            // which is reported as a unique state.
            throw new TSRuntimeException("The final state in this TimeSeries is a unique state");
        }
    }

}
