/*
 * Holds one series of complex values so that its single method can pass it, with a transform
 * direction, to the MathLikeImplicits$ singleton and return one array for the whole series.
 */
package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;

/**
 * Extensions of a series of complex numbers, delegating to {@link MathLikeImplicits$}.
 */
public class ComplexTimeSeriesFunctions {
    private final ScalaTimeSeries<Complex> s;

    public ComplexTimeSeriesFunctions(ScalaTimeSeries<Complex> s) {
        this.s = s;
    }

    public Complex[] complexFFT(TransformType type) {
        return MathLikeImplicits$.MODULE$.complexFFT(s, type);
    }
}
