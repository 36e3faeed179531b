/*
 * Decides at training time whether a series varies enough by counting its distinct values with
 * UtilsMath.countDistinctValues. Fewer distinct values than the threshold yield null; otherwise a
 * PassThroughTransform is returned that leaves observations unchanged. NotDistinctValueCountFilter
 * reuses this class and inverts its outcome, so both must keep the convention that null means the
 * check failed.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

/**
 * Checks if the number of distinct values is at least a given threshold.
 * 
 */
public final class DistinctValueCountFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    private final int minDistinctCount;

    public DistinctValueCountFilter(int minDistinctCount) {
        if (minDistinctCount < 0) {
            throw new IllegalArgumentException(String.format("The count threshold must be non-negative, but got %d", minDistinctCount));
        }
        this.minDistinctCount = minDistinctCount;
    }

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        if (data == null) {
            throw new NullPointerException("The data cannot be null");
        }
        Iterable<Double> values = UtilsObservation.asIterableValue(data);
        int distinctCount = UtilsMath.countDistinctValues(values);
        // The comparison is strict, so with a threshold of 3 a series holding exactly 3 distinct
        // values passes.
        if (distinctCount < minDistinctCount) {
            return null;
        } else {
            return new PassThroughTransform<Observation<Double>>();
        }
    }

}
