/*
 * Keeps one Serializable instance whose method wraps a series of segments and its value class tag
 * in SegmentTimeSeriesFunctions.
 */
package com.ibm.research.time_series.core.scala_api.timeseries;

import com.ibm.research.time_series.core.utils.Segment;

import scala.Serializable;
import scala.reflect.ClassTag;

public final class ScalaTimeSeries$ implements Serializable {
    public static ScalaTimeSeries$ MODULE$;

    static {
        new ScalaTimeSeries$();
    }

    public final <V> SegmentTimeSeriesFunctions<V> toSegmentTimeSeriesFunctions(ScalaTimeSeries<Segment<V>> series, ClassTag<V> vTag) {
        return new SegmentTimeSeriesFunctions<>(series, vTag);
    }

    /**
     * Deserialization hands back MODULE$ instead of a fresh copy, so the single instance is kept.
     */
    private Object readResolve() {
        return MODULE$;
    }

    private ScalaTimeSeries$() {
        MODULE$ = this;
    }
}
