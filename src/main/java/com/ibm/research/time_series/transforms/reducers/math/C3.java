package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * The c3 non-linearity measure: the mean of x[i + 2 lag] * x[i + lag] * x[i] over every i where
 * all three exist. A segment of at most 2 lag values gives 0.0.
 */
class C3 extends UnaryReducer<Double, Double> {

    private static final long serialVersionUID = -3066394018564707371L;
    private final int lag;

    C3(int lag) {
        this.lag = lag;
    }

    @Override
    public Object clone() {
        return new C3(lag);
    }

    @Override
    public Double reduceSegment(Segment<Double> segment) {
        double[] x = segment.stream().mapToDouble(Observation::getValue).toArray();
        int n = x.length - 2 * lag;
        if (n <= 0) {
            return 0.0;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += x[i + 2 * lag] * x[i + lag] * x[i];
        }
        return sum / n;
    }
}
