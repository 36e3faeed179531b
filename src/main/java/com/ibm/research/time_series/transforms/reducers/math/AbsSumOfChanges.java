/*
 * Adds up how far each value moves away from the one before it.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Sum of the absolute differences between consecutive values.
 */
class AbsSumOfChanges extends UnaryReducer<Double, Double> {

    private static final long serialVersionUID = -2284317683216413617L;

    @Override
    public Double reduceSegment(Segment<Double> segment) {
        double[] values = segment.stream().mapToDouble(Observation::getValue).toArray();
        double sum = 0;
        // Starting at 1 pairs each value with its predecessor, so 1, 4, 2 gives 3 + 2 = 5; fewer
        // than two values give 0.
        for (int i = 1; i < values.length; i++) {
            sum += Math.abs(values[i] - values[i - 1]);
        }
        return sum;
    }
}
