/*
 * Replaces each observation whose value is at or above a fixed threshold with -1.0e9 at the same
 * time tick, and passes every other observation through unchanged. The threshold is read from a
 * parameters object at construction and is the only state. As a result, each point is handled on
 * its own, and equality, hashing and clone depend on the threshold alone.
 */
package com.ibm.research.time_series.ml.analytics.transform.outlier;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A transform that removes extreme values from data. The values are replaced by -1e9.
 */
public class ExtremeValueRemovalTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> {

    private static final long serialVersionUID = 7771732323556029446L;

    /**
     * The threshold value to be used.
     */
    private final double threshold;

    /**
     * A constructor.
     *
     * @param parameters the parameters
     */
    public ExtremeValueRemovalTransform(ExtremeValueRemovalTransformParameters parameters) {
        this(parameters.getExtremeValueThreshold());
    }
    
    /**
     * A constructor.
     *
     * @param threshold the threshold value used for extreme value removal
     */
    private ExtremeValueRemovalTransform(double threshold) {
        this.threshold = threshold;
    }
    
    @Override
    public Observation<Double> transform(Observation<Double> point) {
        // Writing the test as !(value >= threshold) lets NaN pass through unchanged. With a
        // threshold of 100, the value 99.5 is returned as is, while 100 and 250 are both replaced.
        if (UtilsMath.isMissingValue(point.getValue()) || !(point.getValue() >= threshold)) {
            return point;
        }

        // A new observation is built rather than the input being changed, so the tick is kept and
        // only the value becomes -1.0e9.
        return new Observation<Double>(point.getTimeTick(), -1.0e9);
    }

    @Override
    public String toString() {
        return String.format("%s[threshold=%f]", ExtremeValueRemovalTransform.class.getSimpleName(), threshold);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ExtremeValueRemovalTransform)) {
            return false;
        }

        ExtremeValueRemovalTransform otherTransform = (ExtremeValueRemovalTransform) other;

        if (!UtilsMath.areEqual(this.threshold, otherTransform.threshold)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(17, 31);

        builder.append(this.threshold);

        return builder.build();
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
        // The private constructor lets the copy reuse the stored threshold without a parameters
        // object.
        return new ExtremeValueRemovalTransform(this.threshold);
    }

}
