package com.ibm.research.time_series.core.scala_api.multi_timeseries;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

import scala.Function1;
import scala.reflect.ClassTag;

/**
 * Operations on the values inside each segment of every series of a multi series of segments. A
 * segment keeps its tick, start and end.
 */
public class ScalaSegmentMultiTimeSeriesFunctions<K, V> {
    private final ScalaMultiTimeSeries<K, Segment<V>> series;

    public ScalaSegmentMultiTimeSeriesFunctions(ScalaMultiTimeSeries<K, Segment<V>> series, ClassTag<K> kTag, ClassTag<V> vTag) {
        this.series = series;
    }

    public <V2> ScalaMultiTimeSeries<K, Segment<V2>> mapSegments(Function1<V, V2> func) {
        return new ScalaMultiTimeSeries<>(series.mts().map(segment -> Segment.fromSeries(segment.start, segment.end, segment.map(func::apply))));
    }

    public <V2> ScalaMultiTimeSeries<K, Segment<V2>> transformSegments(UnaryTransform<V, V2> transform) {
        return new ScalaMultiTimeSeries<>(series.mts().map(segment -> Segment.fromSeries(segment.start, segment.end, segment.transform(transform))));
    }
}
