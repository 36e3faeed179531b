package com.ibm.research.time_series.core.scala_api.timeseries;

import com.ibm.research.time_series.core.scala_api.TSFunctionUtils$;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

import scala.Function1;
import scala.Function3;
import scala.Option;
import scala.Serializable;
import scala.runtime.BoxesRunTime;

/**
 * Scala view of a {@link TimeSeries}: the same lazy series, with its operations taking Scala
 * functions. Each operation wraps the resulting Java series again.
 */
public class ScalaTimeSeries<T> implements Serializable {
    private static final long serialVersionUID = 4419652208135342094L;
    private final TimeSeries<T> ts;

    public ScalaTimeSeries(TimeSeries<T> ts) {
        this.ts = ts;
    }

    /**
     * The wrapped Java series.
     */
    public TimeSeries<T> ts() {
        return ts;
    }

    public <T2> ScalaTimeSeries<T2> map(Function1<T, T2> func) {
        return new ScalaTimeSeries<>(ts.map(func::apply));
    }

    /**
     * Keeps the observations whose value the predicate holds for; the predicate returns a boxed
     * Boolean.
     */
    public ScalaTimeSeries<T> filter(Function1<T, Object> predicate) {
        return new ScalaTimeSeries<>(ts.filter(value -> BoxesRunTime.unboxToBoolean(predicate.apply(value))));
    }

    public <T2> ScalaTimeSeries<T2> transform(UnaryTransform<T, T2> transform) {
        return new ScalaTimeSeries<>(ts.transform(transform));
    }

    public <T2, T3> ScalaTimeSeries<T3> transform(ScalaTimeSeries<T2> other, BinaryTransform<T, T2, T3> transform) {
        return new ScalaTimeSeries<>(ts.transform(other.ts(), transform));
    }

    public <T2> T2 reduce(UnaryReducer<T, T2> reducer) {
        return ts.reduce(reducer);
    }

    public <T2, T3> T3 reduce(ScalaTimeSeries<T2> other, BinaryReducer<T, T2, T3> reducer) {
        return ts.reduce(other.ts(), reducer);
    }

    /**
     * One value every period ticks; a missing tick gets the value of the interpolator, which is
     * given the historySize observations before the tick, the futureSize after it and the tick.
     */
    public ScalaTimeSeries<T> resample(long period, Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> interpolator, int historySize, int futureSize) {
        return new ScalaTimeSeries<>(ts.resample(period, TSFunctionUtils$.MODULE$.interpolateFunction(Option.apply(interpolator), historySize, futureSize)));
    }

    /**
     * Default for historySize in resample: 1.
     */
    public int resample$default$3(long period) {
        return 1;
    }

    /**
     * Default for futureSize in resample: 1.
     */
    public int resample$default$4(long period) {
        return 1;
    }

    /**
     * Sliding windows of window observations, one every step observations.
     */
    public ScalaTimeSeries<Segment<T>> segment(long window, long step) {
        return new ScalaTimeSeries<>(ts.segment(window, step));
    }

    public BoundTimeSeries<T> collect() {
        return ts.materialize();
    }

    @Override
    public String toString() {
        return ts.toString();
    }
}
