package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * A stream of segments (windows) of a single series.
 */
public class SegmentStreamTimeSeries<T> extends StreamTimeSeries<Segment<T>> {
    private SegmentStreamMultiTimeSeries<Integer, T> segmentStream;

    public SegmentStreamTimeSeries(SegmentStreamMultiTimeSeries<Integer, T> stream) {
        super(stream, stream.trs);
        this.segmentStream = stream;
    }

    /**
     * Reduces each segment to one value, kept at the segment's time tick.
     */
    public <T2> StreamTimeSeries<T2> transform(UnaryReducer<T, T2> reducer) {
        return new StreamTimeSeries<>(segmentStream.transform(reducer), trs);
    }

    /**
     * Transforms the values inside each segment; the segment bounds are kept.
     */
    public <T2> SegmentStreamTimeSeries<T2> transformSegments(UnaryTransform<T, T2> transform) {
        return new SegmentStreamTimeSeries<>(segmentStream.transformSegments(transform));
    }

    @Override
    public SegmentStreamTimeSeries<T> filter(FilterFunction<Segment<T>> f) {
        return new SegmentStreamTimeSeries<>(segmentStream.filter(f));
    }
}
