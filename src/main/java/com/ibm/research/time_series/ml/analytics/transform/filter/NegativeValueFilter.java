/*
 * Rejects a series at training time when UtilsMath.containsNegativeValue reports a negative value,
 * returning null; otherwise it returns a PassThroughTransform that leaves observations unchanged.
 * The decision rests only on that single flag, so no per-observation work happens here.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

/**
 * Checks if a negative value exists.
 * 
 */
public final class NegativeValueFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        Iterable<Double> values = UtilsObservation.asIterableValue(data);
        boolean hasNegativeValue = UtilsMath.containsNegativeValue(values);
        if (hasNegativeValue) {
            return null;
        } else {
            return new PassThroughTransform<Observation<Double>>();
        }
    }

}
