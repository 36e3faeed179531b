package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * Pearson correlation of two segments whose values are paired by position.
 */
class Correlation extends BinaryReducer<Double, Double, Double> {

    private static final long serialVersionUID = 5287431929006613395L;

    @Override
    public Double reduceSegment(Segment<Double> one, Segment<Double> two) {
        if (one.size() != two.size()) {
            throw new TSRuntimeException("Time series are unaligned", new IllegalArgumentException());
        }
        double[] x = one.stream().mapToDouble(Observation::getValue).toArray();
        double[] y = two.stream().mapToDouble(Observation::getValue).toArray();
        return new PearsonsCorrelation().correlation(x, y);
    }
}
