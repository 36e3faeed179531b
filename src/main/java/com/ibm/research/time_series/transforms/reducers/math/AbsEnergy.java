/*
 * Adds up the squares of a segment's values; for example, 1, -2 and 3 give 1 + 4 + 9 = 14, and an
 * empty segment gives 0.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Absolute energy: the sum of the squared values.
 */
class AbsEnergy extends UnaryReducer<Double, Double> {

    private static final long serialVersionUID = 1385327594137420151L;

    @Override
    public Double reduceSegment(Segment<Double> segment) {
        // Squaring makes negative values count the same as positive ones.
        return segment.stream().mapToDouble(Observation::getValue).map(v -> v * v).sum();
    }
}
