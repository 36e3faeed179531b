/*
 * Static helpers that measure how well a seasonal model fits data. getExpectedValues asks the
 * model for its expected value at each time tick, and getMSE and getMAE pair those predictions
 * with the observed values index by index before passing both lists to UtilsMath error functions.
 * SeasonalModel and SeasonalDispersionModel each have their own overloads that follow the same
 * steps, and getMAE exists only for SeasonalModel.
 */
package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.season.model.SeasonalModel;
import com.ibm.research.time_series.ml.anomaly_detection.robust_bounds.SeasonalDispersionModel;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for use with the SeasonTransforms package.
 * 
 */
public final class UtilsSeason {

    /**
     * Private so that the class cannot be instantiated.
     */
    private UtilsSeason() {
    }

    /**
     * The result has the same length and order as times, and each element is whatever the model
     * returns, missing markers included.
     */
    public static final List<Double> getExpectedValues(List<Long> times, SeasonalModel correction) {
        List<Double> expectedValues = new ArrayList<>(times.size());

        for (Long t : times) {
            expectedValues.add(correction.getExpectedValue(t));
        }

        return expectedValues;
    }

    public static final List<Double> getExpectedValues(List<Long> times, SeasonalDispersionModel correction) {
        List<Double> expectedValues = new ArrayList<>(times.size());

        for (Long t : times) {
            expectedValues.add(correction.getExpectedValue(t));
        }

        return expectedValues;
    }

    public static final double getMSE(Iterable<Observation<Double>> cleanData, SeasonalModel correction) {
        // cleanData is traversed twice, once for times and once for values, so it must be
        // re-iterable in a stable order. Otherwise the predictions and the values would not line
        // up. Missing values are not filtered here.
        List<Long> times = UtilsData.asList(UtilsObservation.asIterableTime(cleanData));
        List<Double> expectedValues = getExpectedValues(times, correction);
        List<Double> values = UtilsData.asList(UtilsObservation.asIterableValue(cleanData));
        return UtilsMath.meanSquareError(values, expectedValues);
    }

    public static final double getMSE(Iterable<Observation<Double>> cleanData, SeasonalDispersionModel correction) {
        // Same pairing as the SeasonalModel version, with expected values taken from the
        // dispersion model.
        List<Long> times = UtilsData.asList(UtilsObservation.asIterableTime(cleanData));
        List<Double> expectedValues = getExpectedValues(times, correction);
        List<Double> values = UtilsData.asList(UtilsObservation.asIterableValue(cleanData));
        return UtilsMath.meanSquareError(values, expectedValues);
    }

    /**
     * Same steps as getMSE, but the paired lists are passed to meanAbsoluteError.
     */
    public static final double getMAE(Iterable<Observation<Double>> cleanData, SeasonalModel correction) {
        List<Long> times = UtilsData.asList(UtilsObservation.asIterableTime(cleanData));
        List<Double> expectedValues = getExpectedValues(times, correction);
        List<Double> values = UtilsData.asList(UtilsObservation.asIterableValue(cleanData));
        return UtilsMath.meanAbsoluteError(values, expectedValues);
    }
}
