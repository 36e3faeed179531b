/*
 * Perturbs each value by a random relative amount: x becomes x * (1 + dev * g) with g drawn from a
 * standard normal, so noise scales with the value and zeros stay zero. For example, dev 0.1 and g
 * = 1 turn 20 into 22.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.util.Random;

class MultiplicativeWhiteGaussianNoise extends UnaryTransform<Double, Double> {

    private final static long serialVersionUID = -1131075246768997418L;
    private Double sd;
    private Long seed;

    MultiplicativeWhiteGaussianNoise(double sd, Long seed) {
        this.sd = sd;
        this.seed = seed;
    }

    MultiplicativeWhiteGaussianNoise(double sd) {
        this(sd, null);
    }

    MultiplicativeWhiteGaussianNoise() {
        this(Double.NaN);
    }

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {

        // The "std" annotation wins; otherwise the NaN set by the no-argument constructor selects
        // the range's own standard deviation, and any other sd is used as given.
        double dev = ((Number) this.getAnnotationOrDefault("std", sd.isNaN() ? timeSeries.reduceRange(MathReducers
                .standardDeviation(), start, end, inclusive) : this.sd)).doubleValue();

        // The generator is created per evaluate call, so a fixed seed restarts the same Gaussian
        // sequence each time, while a null seed gives an unseeded Random.
        Random random = seed != null ? new Random(seed) : new Random();
        return timeSeries.map(x -> x * (1 + dev * random.nextGaussian())).materialize(start, end, inclusive);

    }

    @Override
    public Object clone() {
        return new MultiplicativeWhiteGaussianNoise(this.sd, this.seed);
    }
}
