package com.ibm.research.time_series.core.scala_api.timeseries;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

import scala.Function1;
import scala.reflect.ClassTag;

/**
 * Operations on the values inside each segment of a series of segments. A segment keeps its
 * tick, start and end.
 */
public class SegmentTimeSeriesFunctions<V> {
    private final ScalaTimeSeries<Segment<V>> series;

    public SegmentTimeSeriesFunctions(ScalaTimeSeries<Segment<V>> series, ClassTag<V> vTag) {
        this.series = series;
    }

    public <V2> ScalaTimeSeries<Segment<V2>> mapSegments(Function1<V, V2> func) {
        return new ScalaTimeSeries<>(series.ts().map(segment -> Segment.fromSeries(segment.start, segment.end, segment.map(func::apply))));
    }

    public <V2> ScalaTimeSeries<Segment<V2>> transformSegments(UnaryTransform<V, V2> transform) {
        return new ScalaTimeSeries<>(series.ts().map(segment -> Segment.fromSeries(segment.start, segment.end, segment.transform(transform))));
    }
}
