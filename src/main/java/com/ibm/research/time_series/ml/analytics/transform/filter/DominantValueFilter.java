/*
 * Decides at training time whether one value dominates a series, handing the search to
 * UtilsMath.getDominantValue with the stored threshold. A NaN result is read as no dominant value
 * and yields null. Any other result, whatever the value, yields a PassThroughTransform that leaves
 * observations unchanged.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

/**
 * Checks if a dominant value exists for a given dominance threshold.
 * 
 */
public final class DominantValueFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    private final double dominanceThreshold;

    /**
     * The threshold is not range-checked here; its meaning and valid range are left to
     * UtilsMath.getDominantValue.
     */
    public DominantValueFilter(double dominanceThreshold) {
        this.dominanceThreshold = dominanceThreshold;
    }

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        if (data == null) {
            throw new NullPointerException("The data cannot be null");
        }
        Iterable<Double> values = UtilsObservation.asIterableValue(data);
        double v = UtilsMath.getDominantValue(values, dominanceThreshold);
        if (Double.isNaN(v)) {
            return null;
        } else {
            return new PassThroughTransform<Observation<Double>>();
        }
    }

}
