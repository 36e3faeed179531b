package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Arrays;

/**
 * Symbolic aggregate approximation: each value becomes the index of the bin it falls in, that is
 * the number of breakpoints at or below it. With k letters over [min, max], the k - 1 breakpoints
 * split the range evenly, so values below min give 0 and values at or above max give k - 1.
 */
class SAXTransform extends UnaryTransform<Double, Integer> {

    private static final long serialVersionUID = 6171066898316512283L;
    private final double[] breakpoints;

    SAXTransform(double minValue, double maxValue, int k) {
        this(evenBreakpoints(minValue, maxValue, k));
    }

    SAXTransform(double[] breakpoints) {
        this.breakpoints = breakpoints.clone();
        Arrays.sort(this.breakpoints);
    }

    private static double[] evenBreakpoints(double minValue, double maxValue, int k) {
        double[] breakpoints = new double[Math.max(k - 1, 0)];
        for (int i = 0; i < breakpoints.length; i++) {
            breakpoints[i] = minValue + (i + 1) * (maxValue - minValue) / k;
        }
        return breakpoints;
    }

    private int symbol(double value) {
        int index = 0;
        while (index < breakpoints.length && value >= breakpoints[index]) {
            index++;
        }
        return index;
    }

    @Override
    public ObservationCollection<Integer> evaluate(long start, long end, boolean inclusive) {
        return timeSeries.map(this::symbol).materialize(start, end, inclusive);
    }

    @Override
    public Object clone() {
        return new SAXTransform(breakpoints);
    }
}
