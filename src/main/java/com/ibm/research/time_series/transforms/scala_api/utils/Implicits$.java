/*
 * Wraps a Scala time series in a helper object chosen by its element type. The types are boxed
 * doubles, any generic T, Complex values and segments of each, plus a multi-series of doubles.
 * Each method builds a new wrapper around the series it receives and keeps nothing itself. All
 * methods are reached through the singleton MODULE$ that the static block creates.
 */
package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.Segment;

import org.apache.commons.math3.complex.Complex;

public final class Implicits$ {

    private Implicits$() {

    }

    public static Implicits$ MODULE$;

    public final DoubleTimeSeriesFunctions toDoubleTimeSeriesFunctions(ScalaTimeSeries<Object> t) {
        return new DoubleTimeSeriesFunctions(t);
    }

    public final DoubleSegmentTimeSeriesFunctions toDoubleSegmentTimeSeriesFunctions(ScalaTimeSeries<Segment<Object>> t) {
        return new DoubleSegmentTimeSeriesFunctions(t);
    }

    public final <T> GenericTimeSeriesFunctions<T> toGenericTimeSeriesFunctions(ScalaTimeSeries<T> t) {
        return new GenericTimeSeriesFunctions<>(t);
    }

    public final <T> GenericSegmentTimeSeriesFunctions<T> toGenericSegmentTimeSeriesFunctions(ScalaTimeSeries<Segment<T>> t) {
        return new GenericSegmentTimeSeriesFunctions<>(t);
    }

    /**
     * The only conversion for a ScalaMultiTimeSeries: K passes to the wrapper unchanged, while the
     * value type is fixed to Object.
     */
    public final <K> DoubleMultiTimeSeriesFunctions<K> toDoubleMultiTimeSeriesFunctions(ScalaMultiTimeSeries<K, Object> t) {
        return new DoubleMultiTimeSeriesFunctions<>(t);
    }

    public final ComplexTimeSeriesFunctions toComplexTimeSeriesFunctions(ScalaTimeSeries<Complex> t) {
        return new ComplexTimeSeriesFunctions(t);
    }

    public final ComplexSegmentTimeSeriesFunctions toComplexSegmentTimeSeriesFunctions(ScalaTimeSeries<Segment<Complex>> t) {
        return new ComplexSegmentTimeSeriesFunctions(t);
    }

    static {
        MODULE$ = new Implicits$();
    }
}
