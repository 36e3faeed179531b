package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.Segment;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;

/**
 * Extensions of a series of segments of complex numbers: one result per segment, delegating to
 * {@link MathLikeImplicits$}.
 */
public class ComplexSegmentTimeSeriesFunctions {
    private final ScalaTimeSeries<Segment<Complex>> s;

    public ComplexSegmentTimeSeriesFunctions(ScalaTimeSeries<Segment<Complex>> s) {
        this.s = s;
    }

    public ScalaTimeSeries<Complex[]> complexFFTs(TransformType type) {
        return MathLikeImplicits$.MODULE$.complexFFTs(s, type);
    }
}
