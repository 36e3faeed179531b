/*
 * Adapts an IForecastingModel to the observation-collection forecasting interface for double
 * values. trainModel feeds each non-null observation whose time tick is later than the model's
 * last update into the wrapped model. predict then projects forward from that last update time
 * using the model's average interval. The wrapped model holds all training state, so resetModel is
 * needed before retraining on data at or before ticks already seen.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Uses a {@link IForecastingModel} to do forecasting using the time-series library forecasting
 * algorithms.
 */
public class DoubleObservationForecastingModel implements ObservationForecastingModel<Double>, Serializable {

    private static final Logger LOG = LogManager.getLogger(DoubleObservationForecastingModel.class);

    private static final long serialVersionUID = -3778893192989896318L;

    /**
     * The wrapped model; apart from the logger and serial id, this class keeps no other state, so
     * every trained value lives here.
     */
    private IForecastingModel fm;

    public DoubleObservationForecastingModel(IForecastingModel fm) {
        this.fm = fm;
    }

    public IForecastingModel getFm() {
        return fm;
    }

    /**
     * Resets the underlying forecasting model, to enable retraining.
     */
    @Override
    public void resetModel() {
        fm.resetModel();
    }

    /**
     * Trains the underlying forecasting model.
     * 
     * @return whether the model was able to train
     */
    @Override
    public boolean trainModel(ObservationCollection<Double> values) {
        for (Observation<Double> obs : values) {
            try {
                // Null values are skipped, and the time check drops observations at or before the
                // model's last update, so feeding an overlapping collection again applies only the
                // new tail; e.g., with last update 100, ticks 90 and 100 are ignored and 110 is
                // applied.
                if (obs.getValue() != null && fm.getLastTimeUpdated() < obs.getTimeTick()) {
                    fm.updateModel(TimeUnits.Undefined, obs.getTimeTick(), obs.getValue().doubleValue());
                }
            } catch (PMException e) {
                // A failed update is printed and the loop moves on, so one bad point does not stop
                // training.
                e.printStackTrace();
            }
        }
        // Success is judged by whether the wrapped model reports itself initialized, not by how
        // many points were accepted.
        return fm.isInitialized();
    }

    /**
     * Predicts the next values; the model must have been trained first.
     */
    @Override
    public ObservationCollection<Prediction<Double>> predict(int numAhead, double confidenceInterval) {
        TSBuilder results = Observations.newBuilder();
        for (int stepsAhead = 1; stepsAhead <= numAhead; stepsAhead++) {
            // Times step evenly from the last training tick; e.g., last update 1000 and average
            // interval 60 give 1060, 1120, 1180 for numAhead 3. A numAhead of zero or less yields
            // an empty collection.
            long predictionTime = fm.getLastTimeUpdated() + stepsAhead * fm.getAverageInterval();
            double[] bounds = fm.boundsAt(predictionTime, confidenceInterval);
            // bounds[0] is taken as the lower bound and bounds[1] as the upper, and the error
            // estimate comes from the model for the same time.
            Prediction<Double> pred = new Prediction<Double>(fm.forecastAt(predictionTime), bounds[0], bounds[1], fm.errorAt(predictionTime));
            results.add(new Observation(predictionTime, pred));
        }
        return results.result();
    }

}
