/*
 * Rejects a series at training time if any present value reaches the threshold. The scan stops at
 * the first such value and returns null, and a PassThroughTransform is returned only when none is
 * found. Missing values are skipped, so a series with no valid values passes.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

/**
 * Checks if extreme values at or above a given threshold exist.
 * 
 */
public final class ExtremeValueFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    private double extremeThreshold;

    public ExtremeValueFilter(double extremeThreshold) {
        this.extremeThreshold = extremeThreshold;
    }

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        if (data == null) {
            throw new NullPointerException("The data cannot be null");
        }
        Iterable<Double> values = UtilsObservation.asIterableValue(data);
        for (Double value : values) {
            // Double.compare makes the test inclusive, so with a threshold of 100 a value of
            // exactly 100 rejects the series.
            if (!UtilsMath.isMissingValue(value) && Double.compare(value, extremeThreshold) >= 0) {
                return null;
            }
        }
        return new PassThroughTransform<Observation<Double>>();
    }

}
