/*
 * Turns a series into first differences: each call returns, at the input's tick, the current value
 * minus the value seen on the previous call. The instance keeps that previous value between calls,
 * so inputs must arrive in time order and one instance serves one series. For inputs 5, 8,
 * missing, 10 it returns -1E09, 3, -1E09, -1E09.
 */
package com.ibm.research.time_series.ml.analytics.transform.delta;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DeltaTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> {

    private static final long serialVersionUID = -4566451415277616174L;

    private Double lastValue = null;

    @Override
    public Observation<Double> transform(Observation<Double> input) {
        // This value is returned whenever either value is missing, including on the first call
        // when no previous value exists.
        double delta = -1E09;
        Double v = input.getValue();
        if (!UtilsMath.isMissingValue(lastValue) && !UtilsMath.isMissingValue(v)) {
            delta = (v - lastValue);
        }
        // The value is stored even when it is missing, so the value after a gap also gets -1E09.
        lastValue = v;
        return new Observation<Double>(input.getTimeTick(), delta);
    }

    @Override
    public String toString() {
        return String.format("%s[lastValue=%f]", DeltaTransform.class.getSimpleName(), lastValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DeltaTransform))  {
            return false;
        }

        DeltaTransform other = (DeltaTransform) o;
        return new EqualsBuilder()
                .append(lastValue, other.lastValue)
                .build();
    }

    @Override
    public int hashCode() {
        return (new HashCodeBuilder(17, 31))
                .append(lastValue)
                .build();
    }

    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
        return new DeltaTransform();
    }

}
