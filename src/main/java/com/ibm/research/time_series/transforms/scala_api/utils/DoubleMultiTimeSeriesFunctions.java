package com.ibm.research.time_series.transforms.scala_api.utils;

import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import scala.collection.JavaConverters$;

/**
 * Math extensions of a multi series of (boxed) doubles: each applies the single-series extension
 * of {@link MathLikeImplicits$} to every series and keeps the keys.
 */
public class DoubleMultiTimeSeriesFunctions<K> {
    private final ScalaMultiTimeSeries<K, Object> s;

    public DoubleMultiTimeSeriesFunctions(ScalaMultiTimeSeries<K, Object> s) {
        this.s = s;
    }

    private <T2> Map<K, T2> eachSeries(Function<ScalaTimeSeries<Object>, T2> function) {
        Map<K, T2> result = new LinkedHashMap<>();
        s.mts().getTimeSeriesMap().forEach((key, series) -> result.put(key, function.apply(new ScalaTimeSeries<>(series))));
        return result;
    }

    private ScalaMultiTimeSeries<K, Object> transformEach(Function<ScalaTimeSeries<Object>, ScalaTimeSeries<Object>> function) {
        Map<K, TimeSeries<Object>> map = new LinkedHashMap<>();
        eachSeries(function).forEach((key, series) -> map.put(key, series.ts()));
        return new ScalaMultiTimeSeries<>(new MultiTimeSeries<>(map));
    }

    public ScalaMultiTimeSeries<K, Object> resampleLinear(long dt, double defaultValue, int minhops, int maxhops) {
        return transformEach(series -> MathLikeImplicits$.MODULE$.resampleLinear(series, dt, defaultValue, minhops, maxhops));
    }

    public double resampleLinear$default$2(long dt) {
        return MathLikeImplicits$.MODULE$.resampleLinear$default$3(null, dt);
    }

    public int resampleLinear$default$3(long dt) {
        return MathLikeImplicits$.MODULE$.resampleLinear$default$4(null, dt);
    }

    public int resampleLinear$default$4(long dt) {
        return MathLikeImplicits$.MODULE$.resampleLinear$default$5(null, dt);
    }

    public ScalaMultiTimeSeries<K, Object> differences() {
        return transformEach(MathLikeImplicits$.MODULE$::differences);
    }

    public ScalaMultiTimeSeries<K, Object> zscores() {
        return transformEach(MathLikeImplicits$.MODULE$::zscores);
    }

    /**
     * The average of each series, keyed like the series.
     */
    public scala.collection.Map<K, Object> average() {
        return JavaConverters$.MODULE$.mapAsScalaMapConverter(eachSeries(series -> (Object) MathLikeImplicits$.MODULE$.average(series))).asScala();
    }

    /**
     * The sum of each series, keyed like the series.
     */
    public scala.collection.Map<K, Object> sum() {
        return JavaConverters$.MODULE$.mapAsScalaMapConverter(eachSeries(series -> (Object) MathLikeImplicits$.MODULE$.sum(series))).asScala();
    }
}
