/*
 * Unboxes both segments' values and adds every product x[i] * y[j] into output slot i + j, a
 * direct O(n * m) convolution with no state kept between calls.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * Full discrete convolution of the values of two segments, of length n + m - 1.
 */
class Convolve extends BinaryReducer<Double, Double, double[]> {

    private static final long serialVersionUID = -1979146395211813036L;

    @Override
    public double[] reduceSegment(Segment<Double> one, Segment<Double> two) {
        double[] x = one.stream().mapToDouble(Observation::getValue).toArray();
        double[] y = two.stream().mapToDouble(Observation::getValue).toArray();
        // With an empty side, n + m - 1 could be zero or negative (0 and 0 give -1), so an empty
        // array is returned instead.
        if (x.length == 0 || y.length == 0) {
            return new double[0];
        }
        double[] result = new double[x.length + y.length - 1];
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j < y.length; j++) {
                // For x = [1, 2] and y = [3, 4] the result is [3, 10, 8], since slot 1 gets 1*4 +
                // 2*3.
                result[i + j] += x[i] * y[j];
            }
        }
        return result;
    }
}
