/*
 * Returns every observation unchanged while carrying two flags that are fixed at construction and
 * read back through the accessors. FineGrainedDataAvailabilityAndRangeFilter creates it when
 * exactly one of its weekday and weekend flags is true, so downstream code can tell which part of
 * the week had enough data.
 */
package com.ibm.research.time_series.ml.analytics.transform.da;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

public class PassThroughWithDAInfoTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> {

    private static final long serialVersionUID = -5723090168624778202L;

    private final boolean hasSufficientWeekdayDA;
    private final boolean hasSufficientWeekendDA;

    public PassThroughWithDAInfoTransform(boolean hasSufficientWeekdayDA, boolean hasSufficientWeekendDA) {
        this.hasSufficientWeekdayDA = hasSufficientWeekdayDA;
        this.hasSufficientWeekendDA = hasSufficientWeekendDA;
    }

    public boolean hasSufficientWeekdayDA() {
        return hasSufficientWeekdayDA;
    }

    public boolean hasSufficientWeekendDA() {
        return hasSufficientWeekendDA;
    }

    @Override
    public Observation<Double> transform(Observation<Double> input) {
        return input;
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
        // Both flags are copied, so the clone reports the same availability as the original.
        return new PassThroughWithDAInfoTransform(hasSufficientWeekdayDA, hasSufficientWeekendDA);
    }

}
