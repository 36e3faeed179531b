/*
 * Keeps one instance whose method wraps a multi time series of segments, together with key and
 * value class tags, in ScalaSegmentMultiTimeSeriesFunctions.
 */
package com.ibm.research.time_series.core.scala_api.multi_timeseries;

import com.ibm.research.time_series.core.utils.Segment;

import scala.reflect.ClassTag;

public final class ScalaMultiTimeSeries$ {
    public static ScalaMultiTimeSeries$ MODULE$;

    static {
        new ScalaMultiTimeSeries$();
    }

    /**
     * Both tags are passed along unchanged.
     */
    public final <K, V> ScalaSegmentMultiTimeSeriesFunctions<K, V> toSegmentMultiTimeSeriesFunctions(ScalaMultiTimeSeries<K, Segment<V>> series, ClassTag<K> kTag, ClassTag<V> vTag) {
        return new ScalaSegmentMultiTimeSeriesFunctions<>(series, kTag, vTag);
    }

    private ScalaMultiTimeSeries$() {
        MODULE$ = this;
    }
}
