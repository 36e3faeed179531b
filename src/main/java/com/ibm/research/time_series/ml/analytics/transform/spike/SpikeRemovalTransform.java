/*
 * Each value is compared with two closed limits set at construction. The input observation is
 * returned as it is when its value is missing or within the limits. Otherwise a new observation is
 * built at the same time tick. Equality and cloning depend only on the two limits.
 */
package com.ibm.research.time_series.ml.analytics.transform.spike;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Clips spikes: a value below the lower limit becomes the lower limit, a value above the upper
 * limit becomes the upper limit. Missing values pass through unchanged.
 */
public class SpikeRemovalTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> {

    private static final long serialVersionUID = -1480313385127766105L;

    private final double lower;
    private final double upper;

    public SpikeRemovalTransform(double lower, double upper) {
        // Equal limits are allowed and map every non-missing value to that one value;
        // Double.compare also rejects a NaN lower limit.
        if (Double.compare(lower, upper) > 0) {
            throw new IllegalArgumentException(String.format("The lower limit (%f) cannot be above the upper limit (%f)", lower, upper));
        }
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public Observation<Double> transform(Observation<Double> input) {
        final Double value = input.getValue();
        // Tested before the range checks so that a missing marker is never compared with the
        // limits and clipped.
        if (UtilsMath.isMissingValue(value)) {
            return input;
        } else if (value < lower) {
            // For example, with limits 0 and 10, a value of -3 becomes 0 and a value of 12 becomes
            // 10 below, at the same time tick.
            return new Observation<Double>(input.getTimeTick(), lower);
        } else if (value > upper) {
            return new Observation<Double>(input.getTimeTick(), upper);
        }
        return input;
    }

    @Override
    public String toString() {
        return String.format("%s[lower=%f, upper=%f]", SpikeRemovalTransform.class.getSimpleName(), lower, upper);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SpikeRemovalTransform)) {
            return false;
        }
        final SpikeRemovalTransform other = (SpikeRemovalTransform) o;
        return UtilsMath.areEqual(lower, other.lower) && UtilsMath.areEqual(upper, other.upper);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).append(lower).append(upper).build();
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
        return new SpikeRemovalTransform(lower, upper);
    }
}
