/*
 * Runs one multi-series stream as a list of underlying streams, built either by splitting a stream
 * through a partitioner or taken as given. Each transformation is forwarded to every underlying
 * stream through each, eachSegment or, for joins, zip, and the results are wrapped in a new
 * distributed stream that keeps the partitioner and default polling interval. peekAndCompute
 * computes all underlying streams in parallel, moves their outputs into the inherited result
 * buffer, has each underlying stream drop what it handed over, and returns the buffer through
 * bufferedOutput, which also feeds the sinks.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.exceptions.TSException;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.State;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.functions.Partitioner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * A stream split into several underlying streams that are computed in parallel. Every operation
 * is applied to each underlying stream, and the outputs of all of them are merged by key when
 * this stream is peeked or polled.
 *
 * A stream partitioned by key sends all observations of a key to the same underlying stream.
 * In a join with a stream that is not partitioned the same way, the other stream is split with
 * this stream's partitioner; streams put together with parallelize have no partitioner, so each
 * of their underlying streams then sees all of the other stream's keys.
 */
public class DistributedStreamMultiTimeSeries<K, T> extends StreamMultiTimeSeries<K, T> {

	/**
	 * Position i is partition i; zip pairs streams by this index, so the order must agree between
	 * streams split by the same partitioner.
	 */
	protected List<StreamMultiTimeSeries<K, T>> streams;

	/**
	 * Partitions a stream by key.
	 * @param stream the stream to partition
	 * @param partitioner gives each key its partition
	 * @param numPartitions number of partitions
	 * @param pollingInterval default polling interval of the partitioned stream
	 * @param trs the time representation system
	 */
	public DistributedStreamMultiTimeSeries(StreamMultiTimeSeries<K, T> stream, Partitioner<K> partitioner, int numPartitions, long pollingInterval, TRS trs) {
		// The size of the split list becomes numPartitions through the delegated constructor.
		this(PartitionStreamMultiTimeSeries.split(stream, partitioner, numPartitions, trs), partitioner, trs);
		this.partitionPollingInterval = pollingInterval;
		// A negative polling interval leaves the inherited default polling interval in place,
		// while partitionPollingInterval still records the value given.
		if (pollingInterval >= 0) {
			this.defaultPollingInterval = pollingInterval;
		}
	}

	/**
	 * Computes the given streams in parallel.
	 * @param streams the streams
	 */
	public DistributedStreamMultiTimeSeries(List<StreamMultiTimeSeries<K, T>> streams) {
		// With no partitioner, zip always splits the other stream; an empty list leaves trs null.
		this(streams, null, streams.isEmpty() ? null : streams.get(0).trs);
	}

	public DistributedStreamMultiTimeSeries(List<StreamMultiTimeSeries<K, T>> streams, Partitioner<K> partitioner, TRS trs) {
		super(trs);
		this.streams = streams;
		this.partitioner = partitioner;
		this.numPartitions = streams.size();
	}

	@Override
	public boolean isFinite() {
		// allMatch over an empty list is true, so a stream with no underlying streams counts as
		// finite, and likewise as finished below.
		return streams.stream().allMatch(StreamMultiTimeSeries::isFinite);
	}

	@Override
	public boolean readerIsFinished() {
		return streams.stream().allMatch(StreamMultiTimeSeries::readerIsFinished);
	}

	@Override
	public List<Optional<Map<K, ObservationCollection<T>>>> peekAndCompute() {
		// toList keeps encounter order even for a parallel stream, so outputs.get(i) belongs to
		// streams.get(i), which the removal below relies on. Only the first element of each
		// underlying output list is read.
		List<Optional<Map<K, ObservationCollection<T>>>> outputs = streams.parallelStream()
				.map(s -> s.peekAndCompute().get(0))
				.collect(Collectors.toList());

		// each underlying output is moved into this stream's buffer, and the underlying stream
		// drops it
		boolean received = false;
		for (int i = 0; i < outputs.size(); i++) {
			if (outputs.get(i).isPresent()) {
				// Only keys with a non-empty collection get a tick, so the underlying stream is
				// not asked to drop anything for keys it returned empty.
				Map<K, Long> lastTicks = new HashMap<>();
				for (Map.Entry<K, ObservationCollection<T>> entry : outputs.get(i).get().entrySet()) {
					if (!entry.getValue().isEmpty()) {
						result.computeIfAbsent(entry.getKey(), k -> new MutableObservationCollection<>()).addAll(entry.getValue().toCollection());
						// The tick comes from the last observation, which takes each collection to
						// be in time-tick order; everything up to that tick is then dropped
						// upstream.
						lastTicks.put(entry.getKey(), entry.getValue().last().getTimeTick());
						received = true;
					}
				}
				// Dropping right after the copy keeps the same observations from being merged into
				// the buffer twice on the next call.
				streams.get(i).removeObservationsUpTo(lastTicks);
			}
		}

		// received stays false when every underlying output was absent or empty, so the sinks are
		// not called for a buffer that did not grow.
		return bufferedOutput(this, received);
	}

	/**
	 * The output of a stream that keeps its observations in its result buffer: the non-empty
	 * collections of the buffer, handed to the stream's sinks when received says new observations
	 * came in.
	 */
	static <K, T> List<Optional<Map<K, ObservationCollection<T>>>> bufferedOutput(StreamMultiTimeSeries<K, T> stream, boolean received) {
		// Empty collections are filtered out so that a key whose buffer has been emptied appears
		// neither in the output nor in a sink's map.
		Map<K, ObservationCollection<T>> nonEmptyResult = stream.result.entrySet().stream()
				.filter(e -> !e.getValue().isEmpty())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
		if (nonEmptyResult.isEmpty()) {
			// A buffer with nothing in it gives a one-element list holding an empty Optional, the
			// same shape callers read with get(0).
			return Collections.singletonList(Optional.empty());
		}
		if (received) {
			// Every sink is handed the same map instance.
			stream.dataDumps.forEach(sink -> sink.dump(nonEmptyResult));
		}
		return Collections.singletonList(Optional.of(nonEmptyResult));
	}

	/**
	 * A distributed stream over the given streams, with this stream's partitioner, trs and
	 * polling interval.
	 */
	private <OUT> DistributedStreamMultiTimeSeries<K, OUT> of(List<StreamMultiTimeSeries<K, OUT>> derived) {
		// The derived streams keep this stream's partitioner, so a later zip with a sibling
		// derived from the same source can reuse its partitions instead of splitting.
		DistributedStreamMultiTimeSeries<K, OUT> distributed = new DistributedStreamMultiTimeSeries<>(derived, partitioner, trs);
		distributed.defaultPollingInterval = defaultPollingInterval;
		return distributed;
	}

	private <OUT> DistributedStreamMultiTimeSeries<K, OUT> each(Function<StreamMultiTimeSeries<K, T>, StreamMultiTimeSeries<K, OUT>> operation) {
		// The operation runs once per underlying stream, in list order, so partition i of the
		// result is built from partition i of this stream.
		return of(streams.stream().map(operation).collect(Collectors.toList()));
	}

	private <OUT> DistributedSegmentStreamMultiTimeSeries<K, OUT> eachSegment(Function<StreamMultiTimeSeries<K, T>, StreamMultiTimeSeries<K, Segment<OUT>>> operation) {
		return new DistributedSegmentStreamMultiTimeSeries<>(each(operation));
	}

	/**
	 * Applies a binary operation to each underlying stream and the matching part of the other
	 * stream.
	 */
	@SuppressWarnings("unchecked")
	private <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> zip(StreamMultiTimeSeries<K, T2> other, BiFunction<StreamMultiTimeSeries<K, T>, StreamMultiTimeSeries<K, T2>, StreamMultiTimeSeries<K, OUT>> operation) {
		List<StreamMultiTimeSeries<K, T2>> others;
		// Reuse needs the very same partitioner object, compared by reference, and the same
		// partition count; an equal but distinct partitioner or a different count leads to a
		// split.
		if (other instanceof DistributedStreamMultiTimeSeries && partitioner != null
				&& ((DistributedStreamMultiTimeSeries<K, T2>) other).partitioner == partitioner
				&& ((DistributedStreamMultiTimeSeries<K, T2>) other).streams.size() == streams.size()) {
			others = ((DistributedStreamMultiTimeSeries<K, T2>) other).streams;
		} else {
			// The split uses this stream's partitioner and size, so part i of the other stream
			// holds the keys that streams.get(i) holds; the split parts keep the other stream's
			// trs.
			others = PartitionStreamMultiTimeSeries.split(other, partitioner, streams.size(), other.trs);
		}
		List<StreamMultiTimeSeries<K, OUT>> joined = new ArrayList<>(streams.size());
		for (int i = 0; i < streams.size(); i++) {
			// Each join runs inside one partition, so a key is only joined with the same key in
			// the matching part of the other stream.
			joined.add(operation.apply(streams.get(i), others.get(i)));
		}
		return of(joined);
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, T> withTRS(TRS trs) {
		// Unlike of, the result takes the new trs rather than this stream's.
		List<StreamMultiTimeSeries<K, T>> converted = streams.stream().map(s -> s.withTRS(trs)).collect(Collectors.toList());
		DistributedStreamMultiTimeSeries<K, T> distributed = new DistributedStreamMultiTimeSeries<>(converted, partitioner, trs);
		distributed.defaultPollingInterval = defaultPollingInterval;
		return distributed;
	}

	@Override
	public <S> DistributedStreamMultiTimeSeries<K, S> intervalJoin(StreamMultiTimeSeries<K, S> right, FilterFunction<T> anchorNotMissing, long backwardWindowSize, long forwardWindowSize) {
		return zip(right, (l, r) -> l.intervalJoin(r, anchorNotMissing, backwardWindowSize, forwardWindowSize));
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, T> resample(long interval, Interpolator<T> interpolator) {
		return each(s -> s.resample(interval, interpolator));
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, T> resample(long interval, Interpolator<T> interpolator, Duration roundingDuration) throws TSException {
		// A loop is used instead of each because this resample throws the checked TSException,
		// which a Function lambda cannot throw; the first failure ends the conversion.
		List<StreamMultiTimeSeries<K, T>> resampled = new ArrayList<>(streams.size());
		for (StreamMultiTimeSeries<K, T> s : streams) {
			resampled.add(s.resample(interval, interpolator, roundingDuration));
		}
		return of(resampled);
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, T> fillna(Interpolator<T> interpolator, T defaultVal) {
		return each(s -> s.fillna(interpolator, defaultVal));
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, T> fillna(Interpolator<T> interpolator) {
		return each(s -> s.fillna(interpolator));
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, T> fillna(T defaultVal) {
		return each(s -> s.fillna(defaultVal));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> innerJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction) {
		return zip(right, (l, r) -> l.innerJoin(r, joinFunction));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> leftJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction, Interpolator<T2> interpolator) {
		return zip(right, (l, r) -> l.leftJoin(r, joinFunction, interpolator));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> leftJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction) {
		return zip(right, (l, r) -> l.leftJoin(r, joinFunction));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> leftOuterJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction, Interpolator<T2> interpolator) {
		return zip(right, (l, r) -> l.leftOuterJoin(r, joinFunction, interpolator));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> leftOuterJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction) {
		return zip(right, (l, r) -> l.leftOuterJoin(r, joinFunction));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> rightJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction, Interpolator<T> interpolator) {
		return zip(right, (l, r) -> l.rightJoin(r, joinFunction, interpolator));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> rightJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction) {
		return zip(right, (l, r) -> l.rightJoin(r, joinFunction));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> rightOuterJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction, Interpolator<T> interpolator) {
		return zip(right, (l, r) -> l.rightOuterJoin(r, joinFunction, interpolator));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> rightOuterJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction) {
		return zip(right, (l, r) -> l.rightOuterJoin(r, joinFunction));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> fullJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction, Interpolator<T> leftInterpolator, Interpolator<T2> rightInterpolator) {
		return zip(right, (l, r) -> l.fullJoin(r, joinFunction, leftInterpolator, rightInterpolator));
	}

	@Override
	public <T2, OUT> DistributedStreamMultiTimeSeries<K, OUT> fullJoin(StreamMultiTimeSeries<K, T2> right, BinaryMapFunction<T, T2, OUT> joinFunction) {
		return zip(right, (l, r) -> l.fullJoin(r, joinFunction));
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, T> combineDuplicateTimeTicks(UnaryMapFunction<List<T>, T> combiner) {
		return each(s -> s.combineDuplicateTimeTicks(combiner));
	}

	@Override
	public <OUT> DistributedStreamMultiTimeSeries<K, OUT> map(UnaryMapFunction<T, OUT> mapFunction) {
		// Mapping keeps every observation in the underlying stream it came from, so the
		// partitioning by key still holds for the result.
		return each(s -> s.map(mapFunction));
	}

	@Override
	public <OUT> DistributedStreamMultiTimeSeries<K, OUT> mapWithKey(BinaryMapFunction<K, T, OUT> mapFunction) {
		return each(s -> s.mapWithKey(mapFunction));
	}

	@Override
	public <STATE, OUT> DistributedStreamMultiTimeSeries<K, OUT> mapWithState(Supplier<State<STATE, Observation<T>>> stateSupplier, BinaryMapFunction<State<STATE, Observation<T>>, Observation<T>, OUT> mapFunction) {
		// The same supplier is handed to every underlying stream, and each builds its state from
		// it.
		return each(s -> s.mapWithState(stateSupplier, mapFunction));
	}

	@Override
	public <OUT> DistributedStreamMultiTimeSeries<K, OUT> flatMap(UnaryMapFunction<T, Iterable<OUT>> flatMapFunction) {
		return each(s -> s.flatMap(flatMapFunction));
	}

	@Override
	public <OUT> DistributedStreamMultiTimeSeries<K, OUT> flatMapObservation(UnaryMapFunction<Observation<T>, Iterable<Observation<OUT>>> flatMapFunction) {
		return each(s -> s.flatMapObservation(flatMapFunction));
	}

	@Override
	public DistributedStreamMultiTimeSeries<K, T> filter(FilterFunction<T> filterFunction) {
		// Filtering happens inside each partition, so keys keep their partitions.
		return each(s -> s.filter(filterFunction));
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, T> segment(int size, int slide) {
		// Each underlying stream segments its own keys, and the segment streams are wrapped as a
		// distributed segment stream.
		return eachSegment(s -> s.segment(size, slide));
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, T> segmentByTime(long windowTickSize, long windowTickSlide) {
		return eachSegment(s -> s.segmentByTime(windowTickSize, windowTickSlide));
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, T> segmentByTime(long windowTickSize, long windowTickSlide, Duration roundToDuration) throws TSException {
		// A loop for the same checked-exception reason as the rounding resample.
		List<StreamMultiTimeSeries<K, Segment<T>>> segmented = new ArrayList<>(streams.size());
		for (StreamMultiTimeSeries<K, T> s : streams) {
			segmented.add(s.segmentByTime(windowTickSize, windowTickSlide, roundToDuration));
		}
		return new DistributedSegmentStreamMultiTimeSeries<>(of(segmented));
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, T> segmentByAutoClockTime(int windowSize, Set<Long> anchorKeys, double sigmas) {
		return eachSegment(s -> s.segmentByAutoClockTime(windowSize, anchorKeys, sigmas));
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, T> segmentByAnchor(FilterFunction<T> anchorFilter, long backwardLookBack, long forwardWindow) {
		return eachSegment(s -> s.segmentByAnchor(anchorFilter, backwardLookBack, forwardWindow));
	}

	@Override
	public DistributedSegmentStreamMultiTimeSeries<K, T> segmentBySilence(long tickThreshold) {
		// Like the other segment operations, it runs on each underlying stream separately.
		return eachSegment(s -> s.segmentBySilence(tickThreshold));
	}
}
