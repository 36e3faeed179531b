package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import unnamed.KeyedTransformSeries;
import unnamed.UnaryTransformSeries;

/**
 * A stream of segments (windows) per key. It shares its buffer and its sinks with the stream that
 * makes the segments, so polling or consuming this stream trims that stream.
 */
public class SegmentStreamMultiTimeSeries<K, T> extends StreamMultiTimeSeries<K, Segment<T>> {

	protected StreamMultiTimeSeries<K, Segment<T>> stream;

	public SegmentStreamMultiTimeSeries(StreamMultiTimeSeries<K, Segment<T>> stream) {
		super(stream.trs);
		this.stream = stream;
		this.result = stream.result;
		this.dataDumps = stream.dataDumps;
		this.partitioner = stream.partitioner;
		this.numPartitions = stream.numPartitions;
	}

	@Override
	public boolean isFinite() {
		return stream.isFinite();
	}

	@Override
	public boolean readerIsFinished() {
		return stream.readerIsFinished();
	}

	@Override
	public List<Optional<Map<K, ObservationCollection<Segment<T>>>>> peekAndCompute() {
		return stream.peekAndCompute();
	}

	/**
	 * Reduces each segment to one value, kept at the segment's time tick.
	 * @param reducer the reducer
	 * @param <T2> reduced value type
	 * @return a stream of reduced values
	 */
	public <T2> StreamMultiTimeSeries<K, T2> transform(UnaryReducer<T, T2> reducer) {
		return new UnaryTransformSeries<>(this, reducer, trs);
	}

	/**
	 * Reduces each segment with the reducer of its key. Keys without a reducer give no output.
	 * @param reducers the reducer per key
	 * @param <T2> reduced value type
	 * @return a stream of reduced values
	 */
	public <T2> StreamMultiTimeSeries<K, T2> transform(Map<K, UnaryReducer<T, T2>> reducers) {
		Map<K, UnaryTransform<Segment<T>, T2>> transforms = new HashMap<>(reducers);
		return new KeyedTransformSeries<>(this, transforms, trs);
	}

	/**
	 * Transforms the values inside each segment; the segment bounds are kept.
	 * @param transform the transform
	 * @param <T2> transformed value type
	 * @return a stream of transformed segments
	 */
	public <T2> SegmentStreamMultiTimeSeries<K, T2> transformSegments(UnaryTransform<T, T2> transform) {
		return new SegmentStreamMultiTimeSeries<>(map(segment -> Segment.fromSeries(segment.start, segment.end, segment.transform(transform))));
	}

	@Override
	public SegmentStreamMultiTimeSeries<K, T> filter(FilterFunction<Segment<T>> filterFunction) {
		return new SegmentStreamMultiTimeSeries<>(super.filter(filterFunction));
	}
}
