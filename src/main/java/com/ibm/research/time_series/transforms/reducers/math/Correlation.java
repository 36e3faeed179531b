package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Arrays;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * Pearson correlation of two segments whose values are paired by position; the longer segment's
 * extra values are ignored. Fewer than two pairs, or a constant segment, give NaN.
 */
class Correlation extends BinaryReducer<Double, Double, Double> {

    private static final long serialVersionUID = 5287431929006613395L;

    @Override
    public Double reduceSegment(Segment<Double> one, Segment<Double> two) {
        int n = Math.min(one.size(), two.size());
        if (n < 2) {
            return Double.NaN;
        }
        double[] x = Arrays.copyOf(one.stream().mapToDouble(Observation::getValue).toArray(), n);
        double[] y = Arrays.copyOf(two.stream().mapToDouble(Observation::getValue).toArray(), n);
        return new PearsonsCorrelation().correlation(x, y);
    }
}
