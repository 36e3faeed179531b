/*
 * Decides at training time whether a series has enough usable values: it counts the values that
 * UtilsMath does not treat as missing and compares that count with the threshold. A count below
 * the threshold yields null instead of a transform; otherwise a PassThroughTransform that leaves
 * data unchanged is returned. For a threshold of 10, nine valid values give null and ten give a
 * pass-through.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

/**
 * Checks if the number of available values is at least a given threshold.
 * 
 */
public final class DataAvailabilityFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    private final int minValidCount;

    public DataAvailabilityFilter(int minValidCount) {
        // Negative thresholds are rejected here, and zero is allowed.
        if (minValidCount < 0) {
            throw new IllegalArgumentException(String.format("The count threshold must be non-negative, but got %d", minValidCount));
        }
        this.minValidCount = minValidCount;
    }

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        if (data == null) {
            throw new NullPointerException("The data cannot be null");
        }
        Iterable<Double> values = UtilsObservation.asIterableValue(data);
        int validCount = UtilsMath.getValidCount(values);
        if (validCount < minValidCount) {
            return null;
        } else {
            return new PassThroughTransform<Observation<Double>>();
        }
    }

}
