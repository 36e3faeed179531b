package com.ibm.research.time_series.core.scala_api.multi_timeseries;

import com.ibm.research.time_series.core.scala_api.TSFunctionUtils$;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import scala.Function1;
import scala.Function3;
import scala.Option;
import scala.Serializable;
import scala.collection.JavaConverters$;
import scala.runtime.BoxesRunTime;

/**
 * Scala view of a {@link MultiTimeSeries}: every operation is applied to each series on its own
 * and keeps the keys.
 */
public class ScalaMultiTimeSeries<K, T> implements Serializable {
    private static final long serialVersionUID = -5283319042860318027L;
    private final MultiTimeSeries<K, T> mts;

    public ScalaMultiTimeSeries(MultiTimeSeries<K, T> mts) {
        this.mts = mts;
    }

    /**
     * The wrapped Java multi series.
     */
    public MultiTimeSeries<K, T> mts() {
        return mts;
    }

    private <T2> ScalaMultiTimeSeries<K, T2> mapEach(Function<TimeSeries<T>, TimeSeries<T2>> function) {
        Map<K, TimeSeries<T2>> map = new LinkedHashMap<>();
        mts.getTimeSeriesMap().forEach((key, series) -> map.put(key, function.apply(series)));
        return new ScalaMultiTimeSeries<>(new MultiTimeSeries<>(map));
    }

    public <T2> ScalaMultiTimeSeries<K, T2> map(Function1<T, T2> func) {
        return new ScalaMultiTimeSeries<>(mts.map(func::apply));
    }

    /**
     * Keeps the observations whose value the predicate holds for; the predicate returns a boxed
     * Boolean.
     */
    public ScalaMultiTimeSeries<K, T> filter(Function1<T, Object> predicate) {
        return new ScalaMultiTimeSeries<>(mts.filter(value -> BoxesRunTime.unboxToBoolean(predicate.apply(value))));
    }

    public <T2> ScalaMultiTimeSeries<K, T2> transform(UnaryTransform<T, T2> transform) {
        return mapEach(series -> series.transform(transform));
    }

    /**
     * Reduces each series to one value, keyed like the series.
     */
    public <T2> scala.collection.Map<K, T2> reduce(UnaryReducer<T, T2> reducer) {
        return JavaConverters$.MODULE$.mapAsScalaMapConverter(mts.reduce(reducer)).asScala();
    }

    /**
     * Resamples each series as {@code ScalaTimeSeries.resample} does.
     */
    public ScalaMultiTimeSeries<K, T> resample(long period, Function3<BoundTimeSeries<T>, BoundTimeSeries<T>, Object, T> interpolator, int historySize, int futureSize) {
        return mapEach(series -> series.resample(period, TSFunctionUtils$.MODULE$.interpolateFunction(Option.apply(interpolator), historySize, futureSize)));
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
     * Sliding windows of window observations, one every step observations, in each series.
     */
    public ScalaMultiTimeSeries<K, Segment<T>> segment(long window, long step) {
        return mapEach(series -> series.segment(window, step));
    }

    public BoundMultiTimeSeries<K, T> collect() {
        return mts.materialize();
    }

    @Override
    public String toString() {
        return mts.toString();
    }
}
