package com.ibm.research.time_series.ml.analytics.transform.missing_value;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.MathConstants;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Stateless transform that maps every observation to a missing value (-1e9) at the same time
 * tick. Used where no meaningful transform can be trained, e.g. on data without spread.
 */
public class MissingValueTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> implements Serializable {

    private static final long serialVersionUID = 6095372843562316375L;

    @Override
    public Observation<Double> transform(Observation<Double> input) {
        return new Observation<Double>(input.getTimeTick(), MathConstants.MISSING_VALUE);
    }

    @Override
    public String toString() {
        return MissingValueTransform.class.getSimpleName();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MissingValueTransform;
    }

    @Override
    public int hashCode() {
        return (new HashCodeBuilder(17, 31)).build();
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
        return new MissingValueTransform();
    }

}
