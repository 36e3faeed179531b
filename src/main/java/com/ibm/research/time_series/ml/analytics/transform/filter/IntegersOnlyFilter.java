/*
 * Accepts a series at training time only if every present value is a whole number. It returns null
 * at the first value with a fractional part and a PassThroughTransform otherwise, and it skips
 * missing values.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

/**
 * Checks if all values are integers.
 * 
 */
public final class IntegersOnlyFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        Iterable<Double> values = UtilsObservation.asIterableValue(data);
        for (Double value : values) {
            if (!UtilsMath.isMissingValue(value)) {
                int i = value.intValue();
                // The value is truncated to int and compared back: 3.0 gives 3 and passes, and 3.5
                // gives 3 and fails. Values beyond the int range, such as 1e10, also fail because
                // intValue saturates.
                if (Double.compare(i, value) != 0) {
                    return null;
                }
            }
        }
        return new PassThroughTransform<Observation<Double>>();
    }

}
