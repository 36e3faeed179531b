/*
 * Maps each observation to a new one at the same tick holding the absolute value, so -3.5 becomes
 * 3.5. A value that UtilsMath treats as missing is passed on as the same input object. The
 * transform keeps no state, so every AbsoluteTransform equals every other, the hash is constant
 * and clone simply builds a new instance.
 */
package com.ibm.research.time_series.ml.analytics.transform.absolute;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AbsoluteTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> implements Serializable {

    private static final long serialVersionUID = -8753580280068885571L;

    @Override
    public Observation<Double> transform(Observation<Double> input) {
        Double v = input.getValue();
        // Missing values skip Math.abs, so the missing marker reaches later steps unaltered.
        if (!UtilsMath.isMissingValue(v)) {
            return new Observation<Double>(input.getTimeTick(), Math.abs(v));
        }
        return input;
    }

    @Override
    public String toString() {
        return AbsoluteTransform.class.getSimpleName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof AbsoluteTransform))  {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Nothing is appended, so the builder yields the same hash for every instance, which
        // matches equals.
        return (new HashCodeBuilder(17, 31))
                .build();
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
        return new AbsoluteTransform();
    }

}
