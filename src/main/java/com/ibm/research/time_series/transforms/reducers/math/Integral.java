/*
 * Approximates the integral of a Double segment with the trapezoidal rule, using the gaps between
 * time ticks as the widths.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Iterator;

/**
 * Computes the trapezoidal version of the integral of the time series.
 */
class Integral extends UnaryReducer {

    private static final long serialVersionUID = 316587187124223386L;

    @Override
    public Object reduceSegment(Segment segment) {
        // An empty segment gives 0.0.
        if (segment.isEmpty()) {
            return 0.0;
        }
        // A single observation has no interval, so its own value is returned rather than zero.
        if (segment.size() == 1) {
            return (Double) segment.first().getValue();
        }

        Iterator iterator = segment.iterator();
        Observation prev = (Observation) iterator.next();
        double integral = 0;
        while (iterator.hasNext()) {
            Observation obs = (Observation) iterator.next();
            // For example, ticks 0 and 2 with values 1 and 3 add (1+3)/2*2 = 4.
            integral += (((Double) prev.getValue()) + ((Double) obs.getValue())) / 2
                        * (obs.getTimeTick() - prev.getTimeTick());
            prev = obs;
        }
        return integral;
    }

}
