/*
 * Rescales each value in the range to a fraction between 0.0 and 1.0 of a [min, max] span,
 * clamping values outside it. When the stored min exceeds the stored max, the span is taken from
 * the data's own minimum and maximum over the requested range.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

class MinMaxScaler extends UnaryTransform<Double, Double> {

    private final static long serialVersionUID = -5229750904261088856L;
    private final double min, max;

    MinMaxScaler() {
        // A min of 1.0 above a max of 0.0 is what makes evaluate use the data-derived span.
        this(1.0, 0.0);
    }

    MinMaxScaler(double minThreshold, double maxThreshold) {
        this.min = minThreshold;
        this.max = maxThreshold;
    }

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {

        double minValue = min > max ? timeSeries.reduceRange(MathReducers.min(), start, end, inclusive).getAsDouble() :
                min;
        double maxValue = min > max ? timeSeries.reduceRange(MathReducers.max(), start, end, inclusive).getAsDouble() :
                max;

        return timeSeries.map(x -> {

            // if out of range of max or min for scalar, use 0.0 or 1.0, otherwise scale to a fraction of the range
            double xValue;
            // Example with span 2..10: x=6 gives (6-2)/8 = 0.5, x=1 gives 0.0 and x=12 gives 1.0.
            // When both bounds are equal, every value falls into one of the first two branches, so
            // the division never sees a zero width.
            if (x <= minValue)
                xValue = 0.0;
            else if (x >= maxValue)
                xValue = 1.0;
            else
                xValue = (x - minValue) / (maxValue - minValue);
            return xValue;
        }).materialize(start, end, inclusive);
    }

    @Override
    public Object clone() {
        return new MinMaxScaler(this.min, this.max);
    }
}
