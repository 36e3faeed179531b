/*
 * Wraps a distributed multi-time-series stream whose values are segments, so that segment-specific
 * operations can run on each of its parts. Most calls go straight to the wrapped distributed
 * stream. The per-segment operations (transform, filter, transformSegments) instead take each
 * underlying stream from its streams list, wrap it in a SegmentStreamMultiTimeSeries, and apply
 * the operation there. The resulting list is then regrouped into a new distributed stream with the
 * inherited partitioner and trs fields. Sinks are registered on every part, and the same object is
 * returned so calls can be chained.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.State;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The type parameter T is the element type inside each segment, while the stream itself carries
 * Segment<T> values keyed by K.
 */
public class DistributedSegmentStreamMultiTimeSeries<K,T> extends SegmentStreamMultiTimeSeries<K, T> {
	
	/**
	 * Kept with its distributed type so that its streams list and its distributed-returning
	 * methods can be reached here. Every delegating method in this class reads from this one
	 * field.
	 */
	private DistributedStreamMultiTimeSeries<K,Segment<T>> distributedStream;

	public DistributedSegmentStreamMultiTimeSeries(DistributedStreamMultiTimeSeries<K,Segment<T>> stream) {
		// The same stream object goes to the parent and to the field below, so inherited state and
		// the delegated calls both act on one source.
		super(stream);
		this.distributedStream=stream;
		
	}

	/**
	 * Finished and finite status come only from the wrapped distributed stream, not from any state
	 * held in this wrapper.
	 */
	@Override
	public boolean readerIsFinished() {
		return distributedStream.readerIsFinished();
	}

	@Override
	public boolean isFinite() {
		return distributedStream.isFinite();
	}

	@Override
	public <T2> StreamMultiTimeSeries<K, T2> transform(Map<K, UnaryReducer<T, T2>> transforms) {
		// Each part is wrapped separately, so the key-to-reducer map is applied to every part on
		// its own. The collected list keeps the order of the streams list before it is regrouped
		// under the same partitioner and trs.
		return new DistributedStreamMultiTimeSeries<>(this.distributedStream.streams.stream().map(s-> new SegmentStreamMultiTimeSeries<K,T>(s).transform(transforms)).collect(Collectors.toList()),this.partitioner,this.trs);
					
	}

	@Override
	public List<Optional<Map<K, ObservationCollection<Segment<T>>>>> peekAndCompute() {
		return distributedStream.peekAndCompute();
	}

	/**
	 * Iteration, polling and peeking all hand out whole MultiTimeSeries of segments taken from the
	 * distributed stream.
	 */
	@Override
	public Iterator<MultiTimeSeries<K, Segment<T>>> iterator() {
		return this.distributedStream.iterator();
	}

	@Override
	public MultiTimeSeries<K, Segment<T>> poll(long timeout) {
		return this.distributedStream.poll(timeout);
	}

	@Override
	public MultiTimeSeries<K, Segment<T>> poll() {
		return this.distributedStream.poll();
	}

	@Override
	public Optional<MultiTimeSeries<K, Segment<T>>> peek() {
		return this.distributedStream.peek();
	}



	@Override
	public <T2> DistributedStreamMultiTimeSeries<K, T2> transform(UnaryReducer<T, T2> transform) {
		// Same per-part rebuild as the map-based transform, but a single reducer is used for every
		// key. The declared return is the distributed type rather than the base stream type.
		return new DistributedStreamMultiTimeSeries<>(this.distributedStream.streams.stream().map(s-> new SegmentStreamMultiTimeSeries<K,T>(s).transform(transform)).collect(Collectors.toList()),this.partitioner,this.trs);

	}
	
	@Override
	public <OUT> DistributedStreamMultiTimeSeries<K,OUT> map(UnaryMapFunction<Segment<T>, OUT> fn) {
		// Needs no per-part unwrapping because the function receives whole Segment values, which
		// the distributed stream already carries.
		return distributedStream.map(fn);
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K,T> filter(FilterFunction<Segment<T>> filter) {
		
		// The predicate runs on the segments of each part independently. The result is wrapped
		// again as a segment stream so that segment-specific methods stay available after
		// filtering.
		return new DistributedSegmentStreamMultiTimeSeries<K,T>(new DistributedStreamMultiTimeSeries<K,Segment<T>>(this.distributedStream.streams.stream().map(s-> new SegmentStreamMultiTimeSeries<K,T>(s).filter(filter)).collect(Collectors.toList()),this.partitioner,this.trs));
					
	}

	

	@Override
	public <T2> DistributedSegmentStreamMultiTimeSeries<K,T2> transformSegments(UnaryTransform<T, T2> transform) {
		// Changes the element type inside each segment from T to T2 part by part, and the result
		// remains a segment stream over T2.
		return new DistributedSegmentStreamMultiTimeSeries<K,T2>(new DistributedStreamMultiTimeSeries<K,Segment<T2>>(this.distributedStream.streams.stream().map(s-> new SegmentStreamMultiTimeSeries<K,T>(s).transformSegments(transform)).collect(Collectors.toList()),this.partitioner,this.trs));
	}
	
	
	

	@Override
	public DistributedStreamMultiTimeSeries<K, Segment<T>> withTRS(TRS newTRS) {
		// Returns a plain distributed stream of segments, so segment-specific methods such as
		// transformSegments are no longer available on the result.
		return distributedStream.withTRS(newTRS);
	}

	@Override
	public <T2> DistributedStreamMultiTimeSeries<K, T2> intervalJoin(StreamMultiTimeSeries<K, T2> right, FilterFunction<Segment<T>> stream1Filter, long millisAgoBegin, long millisAgoEnd) {
		
		// The filter and the time window act on this stream's Segment values. The join itself is
		// carried out entirely by the distributed stream.
		return distributedStream.intervalJoin(right, stream1Filter, millisAgoBegin, millisAgoEnd);
		
		
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, Segment<T>> resample(long timeoutMillis, Interpolator<Segment<T>> interpolator) {
		return distributedStream.resample(timeoutMillis, interpolator);
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, Segment<T>> fillna(Interpolator<Segment<T>> interpolator, Segment<T> initialValue) {
		return distributedStream.fillna(interpolator, initialValue);
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, Segment<T>> fillna(Interpolator<Segment<T>> interpolator) {
		return  distributedStream.fillna(interpolator);
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, Segment<T>> fillna(Segment<T> initialValue) {
		return  distributedStream.fillna(initialValue);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> innerJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction) {
		return distributedStream.innerJoin(right, joinFunction);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> leftJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction,
			Interpolator<T2> interpolator) {
		return distributedStream.leftJoin(right, joinFunction, interpolator);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> leftJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction) {
		return distributedStream.leftJoin(right, joinFunction);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> leftOuterJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction,
			Interpolator<T2> interpolator) {
		return distributedStream.leftOuterJoin(right, joinFunction, interpolator);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> leftOuterJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction) {
		return distributedStream.leftOuterJoin(right, joinFunction);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> rightJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction,
			Interpolator<Segment<T>> interpolator) {
		// In the right-join variants the interpolator fills missing values on this side, so it is
		// typed over Segment<T> rather than T2.
		return distributedStream.rightJoin(right, joinFunction, interpolator);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> rightJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction) {
		return distributedStream.rightJoin(right, joinFunction);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> rightOuterJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction,
			Interpolator<Segment<T>> interpolator) {
		return distributedStream.rightOuterJoin(right, joinFunction, interpolator);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> rightOuterJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction) {
		return distributedStream.rightOuterJoin(right, joinFunction);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> fullJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction,
			Interpolator<Segment<T>> leftInterpolator, Interpolator<T2> interpolator) {
		return distributedStream.fullJoin(right, joinFunction, leftInterpolator, interpolator);
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> fullJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<Segment<T>, T2, OUT> joinFunction) {
		return distributedStream.fullJoin(right, joinFunction);
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, Segment<T>> combineDuplicateTimeTicks(UnaryMapFunction<java.util.List<Segment<T>>, Segment<T>> duplicateHandler) {
		// The handler receives every segment that shares one time tick and must return a single
		// segment for that tick.
		return distributedStream.combineDuplicateTimeTicks(duplicateHandler);
	}

	@Override
	public <OUT> DistributedStreamMultiTimeSeries<K, OUT> mapWithKey(BinaryMapFunction<K, Segment<T>, OUT> fn) {
		return distributedStream.mapWithKey(fn);
	}

	@Override
	public <OUT> DistributedStreamMultiTimeSeries<K, OUT> flatMap(UnaryMapFunction<Segment<T>, Iterable<OUT>> fn) {
		return distributedStream.flatMap(fn);
	}

	@Override
	public <OUT> DistributedStreamMultiTimeSeries<K, OUT> flatMapObservation(UnaryMapFunction<Observation<Segment<T>>, Iterable<Observation<OUT>>> fn) {
		return distributedStream.flatMapObservation(fn);
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, Segment<T>> segment(int leadingEdge, int trailingEdge) {
		// Segmenting a segment stream nests the values, so each new segment holds Segment<T>
		// elements, as the return type shows.
		return distributedStream.segment(leadingEdge, trailingEdge);
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, Segment<T>> segmentByTime(long leadingEdge, long trailingEdge) {
		return distributedStream.segmentByTime(leadingEdge, trailingEdge);
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, Segment<T>> segmentByAutoClockTime(int historySize, Set<Long> clockWidths, double alpha) {
		return distributedStream.segmentByAutoClockTime(historySize, clockWidths, alpha);
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, Segment<T>> segmentByAnchor(FilterFunction<Segment<T>> anchorPredicate, long leadingEdge, long trailingEdge) {
		
		return distributedStream.segmentByAnchor(anchorPredicate, leadingEdge, trailingEdge);
	}

	@Override
	public <STATE, OUT> DistributedStreamMultiTimeSeries<K, OUT> mapWithState(java.util.function.Supplier<State<STATE, Observation<Segment<T>>>> stateFactory,
			BinaryMapFunction<State<STATE, Observation<Segment<T>>>, Observation<Segment<T>>, OUT> fn) {
		// The supplier creates the state, and the mapping function gets that state together with
		// each observation of a segment. Both are passed unchanged to the distributed stream.
		return distributedStream.mapWithState(stateFactory, fn);
	}
	
	// the sink is attached to every underlying stream
	@Override
	public DistributedSegmentStreamMultiTimeSeries<K,T> addSink(MultiDataSink<K, Segment<T>> dataSink) {
		
		// The same sink instance is registered on each underlying stream rather than copied.
		// Returning this instead of a new wrapper lets further calls chain on the same object.
		distributedStream.streams.forEach(s->s.addSink(dataSink));
		return this;
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K,T> addSinks(Collection<MultiDataSink<K, Segment<T>>> dataSinks) {
		// The whole collection is handed to each part's addSinks, so every part gets all the sinks
		// in it.
		distributedStream.streams.forEach(s->s.addSinks(dataSinks));
		return this;
	}

	

}
