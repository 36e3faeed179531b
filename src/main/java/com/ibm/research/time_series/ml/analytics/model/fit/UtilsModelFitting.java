package com.ibm.research.time_series.ml.analytics.model.fit;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.UtilsModel;
import com.ibm.research.time_series.ml.data.UtilsData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UtilsModelFitting {

    private UtilsModelFitting() {
    }

    /**
     * Returns the threshold value which should be used in determining whether the number of anomalies
     * is acceptable. More anomalies than the threshold will be considered to indicate that the model
     * is not appropriate for the data.
     *
     * @param multiTimeSeries the data the model should be evaluated on
     * @param inputs the set of input data to evaluate the model on
     * @param anomalyCountThresholdParameter the percentage (between 0 and 1) of time ticks which may result in an anomaly.
     *                                       If this number is higher, models which result in more anomalies will be accepted
     * @return the count of anomalies which is acceptable
     */
    public static final <T> int getAnomalyCountThreshold(final BoundMultiTimeSeries<T, Double> multiTimeSeries,
                                                         final Set<T> inputs,
                                                         final double anomalyCountThresholdParameter) {
        // The cast truncates toward zero. For example, 0.05 times 130 valid intervals is 6.5,
        // which gives a threshold of 6.
        return (int) (anomalyCountThresholdParameter * UtilsData.getNumberOfIntervalsWithValidData(multiTimeSeries, inputs));
    }
    
    /**
     * Evaluates the model once per observation of a single series, in time order. Stateful models
     * such as StickyFailureModel are advanced by these calls.
     */
    public static final <T> int getAnomalyCount(final BoundMultiTimeSeries<T, Double> multiTimeSeries, final Model<T> model) {
        int count = 0;
        // Only the first input in getInputs iteration order is used. An empty input set throws
        // NoSuchElementException. Every other input is absent from each observation map.
        T id = model.getInputs().iterator().next(); // Assume all ids have the same length
        for(Observation<Double> observation: multiTimeSeries.get(id)) {
            Map<T, Observation<Double>> observationMap = new HashMap<>();
            observationMap.put(id, observation);
            count += UtilsModel.getAnomalyCount(model.evaluate(observationMap));
        }
        return count;
    }
    
    /**
     * Same counting as getAnomalyCount, but it stops at the first observation that pushes the
     * count past the threshold.
     */
    public static final <T> boolean exceedsAnomalyCountThreshold(final BoundMultiTimeSeries<T, Double> multiTimeSeries, final Model<T> model, final int threshold) {
        int count = 0;
        T id = model.getInputs().iterator().next(); // Assume all ids have the same length
        for(Observation<Double> observation: multiTimeSeries.get(id)) {
            Map<T, Observation<Double>> observationMap = new HashMap<>();
            observationMap.put(id, observation);
            count += UtilsModel.getAnomalyCount(model.evaluate(observationMap));
            // Strictly greater: a count equal to the threshold is still acceptable.
            if(count > threshold) {
                // Can't be valid anymore
                return true;
            }
        }
        return false;
    }
}
