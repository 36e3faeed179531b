package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.core_transforms.duplicate.DuplicateTransformers;
import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.core_transforms.map.MapTransformers;
import com.ibm.research.time_series.core.exceptions.TSException;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.State;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;
import com.ibm.research.time_series.streaming.functions.Partitioner;
import com.ibm.research.time_series.streaming.io.FilePullStreamMultiTimeSeriesReader;
import com.ibm.research.time_series.streaming.io.StreamMultiTimeSeriesReader;
import com.ibm.research.time_series.streaming.partitioners.RoundRobinPartitioner;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import unnamed.SegmentationOperator;
import unnamed.InterpolatingResampler;
import unnamed.BinaryJoinOperator;
import unnamed.SegmentThresholdOperator;
import unnamed.ReaderStreamMultiTimeSeries;
import unnamed.TimeWindowSegmenter;
import unnamed.UnaryTransformSeries;
import unnamed.TrsRebindSeries;
import unnamed.FilterSegmentSeries;
import unnamed.ClockRateSegmentSeries;
import unnamed.DirectoryWatchReader;
import unnamed.InterpolatingMultiTimeSeries;
import unnamed.InterpolatedOuterJoin;
import unnamed.InnerJoinStream;
import unnamed.RightInterpolatedJoin;
import unnamed.MapWithStateStreamMultiTimeSeries;
import unnamed.DerivedMultiTimeSeries;

/**
 *
 * Represents a time series stream.
 *
 *
 */
public abstract class StreamMultiTimeSeries <K, T> implements Iterable<MultiTimeSeries<K,T>>
{
	/**
	 * This is the per-key observation buffer. Both polling paths trim it after returning a
	 * segment, so it holds only data not yet handed out.
	 */
	public Map<K, MutableObservationCollection<T>> result = new HashMap<>();

	/**
	 * This may be null when the series was built without a time representation system.
	 * Duration-based resample and segmentByTime reject that case.
	 */
	public TRS trs;

	protected Partitioner<K> partitioner;
	protected int numPartitions;
	protected long partitionPollingInterval;
	long defaultPollingInterval;
	protected List<MultiDataSink<K,T>> dataDumps;

	/**
	 * Constructor
	 * @param trs the time representation system
	 */
	public StreamMultiTimeSeries(TRS trs)
	{
		this.trs = trs;
		this.partitioner = null;
		this.numPartitions = 1;
		// -1 here differs from the 0 that the partition overloads default to when no property is
		// set.
		this.partitionPollingInterval = -1;
		// The "pollingInterval" system property is read once per instance, and 0 is used when it
		// is absent. A non-numeric value makes Long.parseLong throw NumberFormatException here,
		// before any further fields are set.
		defaultPollingInterval = System.getProperty("pollingInterval") != null ? Long.parseLong(System.getProperty("pollingInterval")) : 0;
		this.dataDumps = new ArrayList<>();

		// The check runs after the field is assigned, so a negative property value makes the
		// constructor throw and no instance is produced.
		if (defaultPollingInterval < 0)
		{
			throw new TSRuntimeException("polling interval must be non-negative");
		}
	}

	/**
	 * Is the series representing a finite iterator.
	 * @return true if the stream "ends" to signal to external observers, i.e. the stream is ending, else false
	 */
	public abstract boolean isFinite();

	/**
	 * Has the input reader finished?
	 * @return true if reader finished reading and has no data available, else false
	 */
	public abstract boolean readerIsFinished();

	/**
	 * Partition with a given partitioner, num partitions, and default polling interval
	 * @param partitioner the partitioner
	 * @param numPartitions number of partitions
	 * @param pollingInterval default polling interval
	 * @return a distributed multi-time-series
	 */
	public DistributedStreamMultiTimeSeries<K,T> partition(Partitioner<K> partitioner, int numPartitions, long pollingInterval)
	{
		return new DistributedStreamMultiTimeSeries<>(this, partitioner, numPartitions, pollingInterval, trs);
	}

	/**
	 * Partition with given number of partitions and default polling interval
	 * @param numPartitions number of partitions
	 * @param pollingInterval default polling interval
	 * @return a distributed multi-time-series
	 */
	public DistributedStreamMultiTimeSeries<K,T> partition(int numPartitions, long pollingInterval)
	{
		return partition(new RoundRobinPartitioner<>(), numPartitions, pollingInterval);
	}

	/**
	 * Partition with given number of partitions and default polling interval
	 * @param numPartitions number of partitions
	 * @return a distributed multi-time-series
	 */
	public DistributedStreamMultiTimeSeries<K,T> partition(int numPartitions)
	{
		// Without the "partitionPollingInterval" property, the partitions poll with an interval of
		// 0.
		return partition(numPartitions, System.getProperty("partitionPollingInterval") != null ? Long.parseLong(System.getProperty("partitionPollingInterval")) : 0);
	}

	/**
	 * Partition with default number of partitions and polling interval
	 * @param pollingInterval default polling interval
	 * @return a distributed multi-time-series
	 */
	public DistributedStreamMultiTimeSeries<K,T> partition(long pollingInterval)
	{
		// The default partition count equals the processors visible to the JVM at call time.
		int numCores = Runtime.getRuntime().availableProcessors();
		int numPartitions = numCores;
		return partition(numPartitions, pollingInterval);
	}

	/**
	 * Partition with default number of partitions and polling interval
	 * @return a distributed multi-time-series
	 */
	public DistributedStreamMultiTimeSeries<K,T> partition()
	{
		int numCores = Runtime.getRuntime().availableProcessors();
		int numPartitions = numCores;
		return partition(numPartitions);
	}

	/**
	 * Partition with custom partitioner
	 * @param partitioner custom partitioner
	 * @return a distributed multi-time-series
	 */
	public DistributedStreamMultiTimeSeries<K,T> partition(Partitioner<K> partitioner)
	{
		int numCores = Runtime.getRuntime().availableProcessors();
		int numPartitions = numCores;
		// Unlike the other defaults, a custom partitioner gets a fixed polling interval of 1000
		// and one partition per available processor.
		return partition(partitioner, numPartitions, 1000);
	}

	/**
	 * Convenience method for allowing iterator over resulting time-series.
	 * NOTE: If finite, iteration ends once the reader has finished. Else, it will continuously poll.
	 *
	 * @return a multi time-series iterator.
	 */
	@Override
	public Iterator<MultiTimeSeries<K,T>> iterator()
	{
		if (isFinite())
		{
			return new Iterator<MultiTimeSeries<K,T>>()
			{
				private StreamMultiTimeSeries<K,T> owner = StreamMultiTimeSeries.this;
				private StreamMultiTimeSeries<K,T> series = StreamMultiTimeSeries.this;
				// The first segment is fetched when the iterator is built, so calling iterator()
				// on a finite stream already blocks until data arrives or the reader finishes.
				private MultiTimeSeries<K,T> nextSeries = fetchNext();

				private MultiTimeSeries<K,T> fetchNext()
				{
					return series.internalPoll(owner.defaultPollingInterval);
				}

				// A null look-ahead, which internalPoll returns only after the reader finished
				// empty, ends iteration.
				@Override public final boolean hasNext() { return nextSeries != null; }

				@Override public final MultiTimeSeries<K,T> next()
				{
					MultiTimeSeries<K,T> currentSeries = nextSeries;
					// The next segment is fetched before the current one is handed back, so next()
					// can block even though the caller already holds the data it asked for.
					nextSeries = fetchNext();
					return currentSeries;
				}
			};
		}
		// For a non-finite stream, hasNext is always true and next() blocks in poll until a
		// segment is available. Iteration, forEach and run() on such a stream never return on
		// their own.
		return new Iterator<MultiTimeSeries<K,T>>()
		{
			private StreamMultiTimeSeries<K,T> series = StreamMultiTimeSeries.this;
			private StreamMultiTimeSeries<K,T> owner = StreamMultiTimeSeries.this;

			@Override public final boolean hasNext()
			{
				return true;
			}

			@Override public final MultiTimeSeries<K,T> next()
			{
				return series.poll(owner.defaultPollingInterval);
			}
		};
	}

	/**
	 * Convert to a multi observation stream
	 * @return a multi observation stream
	 */
	public MultiObservationStream<K,T> toMultiObservationStream()
	{
		return new MultiObservationStream<>(this);
	}

	/**
	 * Register data dump
	 * @param dataDumpFunction data dump function
	 * @return this time series
	 */
	public StreamMultiTimeSeries<K,T> addSink(MultiDataSink<K,T> dataDumpFunction)
	{
		// Sinks are kept in the order added, with no check for duplicates. The method returns this
		// to allow chaining.
		this.dataDumps.add(dataDumpFunction);
		return this;
	}

	/**
	 * Register data sinks
	 * @param dataFunctions the sinks
	 * @return this
	 */
	public StreamMultiTimeSeries<K,T> addSinks(Collection<MultiDataSink<K,T>> dataFunctions)
	{
		this.dataDumps.addAll(dataFunctions);
		return this;
	}

	/**
	 * Poll next time series, blocking until one is available.
	 * @param pollingInterval polling interval
	 * @return a single multi-time-series segment
	 */
	public MultiTimeSeries<K,T> poll(long pollingInterval)
	{
		MultiTimeSeries<K,T> series = peek().orElseGet(() -> null);

		// A negative interval falls back to the instance default. Zero means peek is retried in a
		// tight loop with no sleep.
		long pollingBackOff = pollingInterval >= 0 ? pollingInterval : defaultPollingInterval;

		// The loop exits when peek yields a segment. An interrupt keeps the thread's interrupt
		// flag set and ends the poll with a TSRuntimeException.
		while (series == null)
		{
			series = peek().orElseGet(() -> null);
			if (pollingBackOff != 0)
			{
				try
				{
					Thread.sleep(pollingBackOff);
				}
				catch (final InterruptedException e)
				{
					Thread.currentThread().interrupt();
					throw new TSRuntimeException("polling interrupted");
				}
			}
		}

		// Trims the buffered input so the segment just returned is not peeked again. For each key
		// in the segment, buffered observations up to and including that key's last tick in the
		// segment are dropped. Keys not in the segment keep their buffer.
		removeObservationsUpTo(series.materialize().entrySet().stream().map(e -> new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue().last().getTimeTick())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

		return series;
	}

	protected MultiTimeSeries<K,T> internalPoll(long pollingInterval)
	{
		MultiTimeSeries<K,T> series = peek().orElseGet(() -> null);

		long pollingBackOff = pollingInterval >= 0 ? pollingInterval : defaultPollingInterval;

		while (series == null)
		{
			boolean finished = readerIsFinished();
			series = peek().orElseGet(() -> null);
			// This is the only exit without data. The reader is checked before a fresh peek, so
			// data that arrived, or was held back, until the reader finished is still returned
			// rather than dropped.
			if (finished && series == null)
			{
				break;
			}
			if (pollingBackOff != 0)
			{
				try
				{
					Thread.sleep(pollingBackOff);
				}
				catch (final InterruptedException e)
				{
					Thread.currentThread().interrupt();
					throw new TSRuntimeException("polling interrupted");
				}
			}
		}

		// A null series means the finite stream ended, so there is nothing to trim from the
		// buffer.
		if (series != null)
		{
			removeObservationsUpTo(series.materialize().entrySet().stream().map(e -> new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue().last().getTimeTick())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
		}

		return series;
	}

	/**
	 * Runs this time series, used as an alternative for polling.
	 * Pulls next segments but does nothing with them.
	 */
	public void run()
	{
		// Each pulled segment is discarded; running is only useful for the side effects of
		// polling, such as buffer trimming and whatever the subclass does in peekAndCompute.
		forEach(x -> { });
	}

	/**
	 * Polls this time series synchronously with default polling interval
	 * @return next time series segment
	 */
	public MultiTimeSeries<K,T> poll()
	{
		return poll(defaultPollingInterval);
	}

	/**
	 * Returns a peek into the next time series segment if available
	 * @return time series segment
	 */
	public Optional<MultiTimeSeries<K,T>> peek()
	{
		// Each call runs peekAndCompute, so peeking is not free and the work repeats on every
		// retry in poll.
		Optional<Map<K,ObservationCollection<T>>> observationCollection;

		// Only the first element of the computed list is used. An empty list would make get(0)
		// throw IndexOutOfBoundsException.
		if ((observationCollection = peekAndCompute().get(0)).isPresent())
		{
			// Each key's collection is turned into a time series with this instance's trs, which
			// may be null.
			return observationCollection.map(data -> new MultiTimeSeries<>(data.entrySet().stream().map(e -> new Pair<>(e.getKey(), e.getValue().toTimeSeries(trs))).collect(Collectors.toMap(p -> p.left, p -> p.right))));
		}
		else
		{
			return Optional.empty();
		}
	}

	/**
	 * Performs peek and execute stream operations.
	 * @return result of peek
	 */
	public abstract List<Optional<Map<K,ObservationCollection<T>>>> peekAndCompute();

	/**
	 * Assigns a new time representation system to this time series
	 * @param trs time representation system
	 * @return a new TRS based stream multi time series
	 */
	public StreamMultiTimeSeries<K,T> withTRS(TRS trs)
	{
		// This returns a wrapper around this series with the new trs, and this instance's trs
		// field is left unchanged.
		return new TrsRebindSeries<>(this, trs);
	}

	/**
	 * Joins a time-series with this segment operator.
	 *
	 * @param right the right side of the join type
	 * @param anchorNotMissing the anchor not missing predicate
	 * @param backwardWindowSize the look-back window size
	 * @param forwardWindowSize the look-forward window size
	 * @param <S> right series type
	 * @return new segment based on the joined series.
	 */
	public <S> StreamMultiTimeSeries<K,S> intervalJoin(
		StreamMultiTimeSeries<K,S> right, FilterFunction<T> anchorNotMissing, long backwardWindowSize, long forwardWindowSize)
	{
		// The full join pairs both sides, with null standing for a missing side. Anchors are ticks
		// where the left value is present and passes the filter. Each window then yields only its
		// non-null right values, flattened into the output series.
		return fullJoin(right, Pair::new).segmentByAnchor(pair -> pair.left != null && anchorNotMissing.evaluate(pair.left), backwardWindowSize, forwardWindowSize).flatMap(segment -> segment.stream().filter(e -> e.getValue().right != null).map(e -> e.getValue().right).collect(Collectors.toList()));
	}

	/**
	 * Interpolates missing data and coerces data to a specific frequency.
	 * The full data is interpolated based on the provided interpolator.
	 *
	 * @param interval the periodic interval to filter to
	 * @param interpolator the interpolator to use
	 * @return the interpolated series
	 */
	public StreamMultiTimeSeries<K,T> resample(long interval, Interpolator<T> interpolator)
	{
		return new InterpolatingResampler<>(this, interval, interpolator, trs);
	}

	/**
	 * Interpolates missing data and coerces data to a specific frequency.
	 * The full data is interpolated based on the provided interpolator.
	 *
	 * @param interval the periodic interval to filter to
	 * @param interpolator the interpolator to use
	 * @param roundingDuration duration the start time is rounded to
	 * @return the interpolated series
	 */
	public StreamMultiTimeSeries<K,T> resample(long interval, Interpolator<T> interpolator, Duration roundingDuration) throws TSException
	{
		// A null rounding duration skips all validation and is passed on as is. A non-null
		// duration requires a trs.
		if (roundingDuration != null)
		{
			if (trs == null)
			{
				throw new TSException("trs must be set in order to provide a duration", new IllegalStateException());
			}
			long startTime = trs.getStartTime().toInstant().toEpochMilli();
			long granularityInMills = trs.getGranularity().toMillis();
			long roundingMills;
			// Both checks work in milliseconds. For example, a granularity of 1000 ms with a
			// rounding of 60000 ms passes the first check, and a start time of 120000 ms then
			// passes the second, while 90000 ms is rejected. A zero granularity makes % throw
			// ArithmeticException.
			if (((roundingMills = roundingDuration.toMillis()) % granularityInMills) != 0)
			{
				throw new TSException("trs granularity must be a multiple of the rounding duration", new IllegalArgumentException());
			}
			else if ((startTime % roundingMills) != 0)
			{
				throw new TSException("rounding duration must be a multiple of trs start-time", new IllegalArgumentException());
			}
		}
		return new InterpolatingResampler<>(this, interval, interpolator, roundingDuration, trs);
	}

	/**
	 * Interpolates missing data.
	 * The full data is interpolated based on the provided interpolator.
	 *
	 * @param interpolator the interpolator to use
	 * @param defaultVal the default value
	 * @return the interpolated series
	 */
	public StreamMultiTimeSeries<K,T> fillna(Interpolator<T> interpolator, T defaultVal)
	{
		return new InterpolatingMultiTimeSeries<>(this, interpolator, defaultVal, trs);
	}

	/**
	 * Interpolates missing data.
	 * The full data is interpolated based on the provided interpolator.
	 *
	 * @param interpolator the interpolator to use
	 * @return the interpolated series
	 */
	public StreamMultiTimeSeries<K,T> fillna(Interpolator<T> interpolator)
	{
		// No default value is supplied, so it is null here.
		return fillna(interpolator, null);
	}

	/**
	 * Interpolates missing data (nulls) based on the fill value.
	 *
	 * @param defaultVal the fill value
	 * @return the interpolated series.
	 */
	public StreamMultiTimeSeries<K,T> fillna(T defaultVal)
	{
		// This wraps the value in a fill interpolator and then takes the path with a null default
		// value.
		return fillna(GenericInterpolators.fill(defaultVal));
	}

	public <T2, OUT> StreamMultiTimeSeries<K,OUT> innerJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction)
	{
		return new InnerJoinStream<>(this, right, joinFunction, trs);
	}

	/**
	 * Joins the left and right series together.
	 * If missing data exists the right-hand side, it is interpolated based on the provided interpolator.
	 * The key set is based only on the left series.
	 *
	 * @param right the second series to join
	 * @param joinFunction the join function
	 * @param <T2> the right side of the join type
	 * @return an interpolated left join
	 */
	public <T2, OUT> StreamMultiTimeSeries<K,OUT> leftJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction, Interpolator<T2> interpolator)
	{
		// The false flag is the only difference from leftOuterJoin, which passes true to the same
		// operator.
		return new RightInterpolatedJoin<>(this, right, joinFunction, interpolator, false, trs);
	}

	/**
	 * Joins the left and right series together.
	 * If missing data exists the right-hand side, it is interpolated based on the provided interpolator.
	 * The key set is based only on the left series.
	 *
	 * @param right the second series to join
	 * @param joinFunction the join function
	 * @param <T2> the right side of the join type
	 * @return an interpolated left join
	 */
	public <T2, OUT> StreamMultiTimeSeries<K,OUT> leftJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction)
	{
		return leftJoin(right, joinFunction, GenericInterpolators.nullify());
	}

	public <T2, OUT> StreamMultiTimeSeries<K,OUT> leftOuterJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction, Interpolator<T2> interpolator)
	{
		return new RightInterpolatedJoin<>(this, right, joinFunction, interpolator, true, trs);
	}

	/**
	 * Joins the left and right series together.
	 * If missing data exists the right-hand side, it is interpolated based on the provided interpolator.
	 * The key set is based only on the left series.
	 *
	 * @param right the second series to join
	 * @param joinFunction the join function
	 * @param <T2> the right side of the join type
	 * @return an interpolated left join
	 */
	public <T2, OUT> StreamMultiTimeSeries<K,OUT> leftOuterJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction)
	{
		return leftOuterJoin(right, joinFunction, GenericInterpolators.nullify());
	}

	/**
	 * Joins the left and right series together.
	 * If missing data exists the left-hand side, it is interpolated based on the provided interpolator.
	 * The key set is based only on the right series.
	 *
	 * @param right the second series to join
	 * @param joinFunction the join function
	 * @param interpolator the interpolator
	 * @param <T2> the right side of the join type
	 * @return an interpolated right join
	 */
	public <T2, OUT> StreamMultiTimeSeries<K,OUT> rightJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction, Interpolator<T> interpolator)
	{
		// The false flag is the only difference from rightOuterJoin, which passes true to the same
		// operator.
		return new BinaryJoinOperator<>(this, right, joinFunction, interpolator, false, trs);
	}

	/**
	 * Joins the left and right series together.
	 * If missing data exists the left-hand side, it is interpolated based on the provided interpolator.
	 * The key set is based only on the right series.
	 *
	 * @param right the second series to join
	 * @param joinFunction the join function
	 * @param <T2> the right side of the join type
	 * @return an interpolated right join
	 */
	public <T2, OUT> StreamMultiTimeSeries<K,OUT> rightJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction)
	{
		return rightJoin(right, joinFunction, GenericInterpolators.nullify());
	}

	public <T2, OUT> StreamMultiTimeSeries<K,OUT> rightOuterJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction, Interpolator<T> interpolator)
	{
		return new BinaryJoinOperator<>(this, right, joinFunction, interpolator, true, trs);
	}

	/**
	 * Joins the left and right series together.
	 * If missing data exists the left-hand side, it is interpolated based on the provided interpolator.
	 * The key set is based only on the right series.
	 *
	 * @param right the second series to join
	 * @param joinFunction the join function
	 * @param <T2> the right side of the join type
	 * @return an interpolated right join
	 */
	public <T2, OUT> StreamMultiTimeSeries<K,OUT> rightOuterJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction)
	{
		return rightOuterJoin(right, joinFunction, GenericInterpolators.nullify());
	}

	/**
	 * Joins the left and right series together.
	 * If missing data exists on either side, it is interpolated based on the provided interpolators.
	 *
	 * @param right the second series to join
	 * @param joinFunction the join function
	 * @param <T2> the right side of the join type
	 * @return an interpolated full join
	 */
	public <T2, OUT> StreamMultiTimeSeries<K, OUT> fullJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction, Interpolator<T> leftInterpolator, Interpolator<T2> rightInterpolator)
	{
		return new InterpolatedOuterJoin<>(this, right, joinFunction, leftInterpolator, rightInterpolator, trs);
	}

	/**
	 * Joins the left and right series together.
	 * Missing data on either side is filled with null.
	 *
	 * @param right the second series to join
	 * @param joinFunction the join function
	 * @param <T2> the right side of the join type
	 * @return an interpolated full join
	 */
	public <T2, OUT> StreamMultiTimeSeries<K,OUT> fullJoin(StreamMultiTimeSeries<K,T2> right, BinaryMapFunction<T,T2,OUT> joinFunction)
	{
		// Both sides use the nullify interpolator, so ticks missing on one side reach the join
		// function as null.
		return fullJoin(right, joinFunction, GenericInterpolators.nullify(), GenericInterpolators.nullify());
	}

	/**
	 * Removes duplicate time-ticks based on the combiner.
	 *
	 * @param combiner the combiner
	 * @return a series with duplicates combined.
	 */
	public StreamMultiTimeSeries<K,T> combineDuplicateTimeTicks(UnaryMapFunction<List<T>,T> combiner)
	{
		// The combiner receives the list of values that share one time tick and must return the
		// single value kept for it. Each key's last tick is held back until a later tick arrives
		// or the reader finishes, so duplicates split over batches are combined too.
		Map<K, Long> released = new HashMap<>();
		return new DerivedMultiTimeSeries<K,T,T>(this, trs)
		{
			@Override
			protected Optional<ObservationCollection<T>> getResult(K key, ObservationCollection<T> input)
			{
				ObservationCollection<T> ready = readerIsFinished() ? input : input.headSet(input.last().getTimeTick(), false);
				if (ready.isEmpty())
				{
					return Optional.empty();
				}
				released.put(key, ready.last().getTimeTick());
				return Optional.of(ready.toTimeSeries(trs).transform(DuplicateTransformers.combineDuplicateTimeTicks(combiner)).materialize());
			}

			@Override
			protected void flush()
			{
				upstream.removeObservationsUpTo(released);
			}
		};
	}

	/**
	 * Map function on time series collection observation values
	 * @param mapFunction transformation function
	 * @param <OUT> output type for each observation
	 * @return a new mapped time series
	 */
	public <OUT> StreamMultiTimeSeries<K,OUT> map(UnaryMapFunction<T, OUT> mapFunction)
	{
		return new UnaryTransformSeries<>(this, MapTransformers.unaryMap(mapFunction), trs);
	}

	public <OUT> StreamMultiTimeSeries<K,OUT> mapWithKey(BinaryMapFunction<K, T, OUT> mapFunction)
	{
		return new MapWithKeyStreamMultiTimeSeries<>(this, mapFunction, trs);
	}

	public <STATE, OUT> StreamMultiTimeSeries<K, OUT> mapWithState(Supplier<State<STATE, Observation<T>>> stateSupplier, BinaryMapFunction<State<STATE, Observation<T>>, Observation<T>,OUT> mapFunction)
	{
		return new MapWithStateStreamMultiTimeSeries<>(this, mapFunction, stateSupplier, trs);
	}


	/**
	 * Map function on time series data
	 * @param flatMapFunction transformation function
	 * @param <OUT> output type
	 * @return a new mapped time series
	 */
	public <OUT> StreamMultiTimeSeries<K,OUT> flatMap(UnaryMapFunction<T, Iterable<OUT>> flatMapFunction)
	{
		return new UnaryTransformSeries<>(this, MapTransformers.flatMap(flatMapFunction), trs);
	}

	/**
	 * Flat Map function on observations
	 * @param flatMapFunction transformation an observation to none or more observations
	 * @param <OUT> output type for each observation
	 * @return a new mapped time series
	 */
	public <OUT> StreamMultiTimeSeries<K,OUT> flatMapObservation(UnaryMapFunction<Observation<T>, Iterable<Observation<OUT>>> flatMapFunction)
	{
		return new UnaryTransformSeries<>(this, MapTransformers.flatMapObservation(flatMapFunction), trs);
	}

	/**
	 * Filter at an observation level of the time series
	 * @param filterFunction function to test an observation on.
	 * @return A filtered multi time series based on filter function.
	 */
	public StreamMultiTimeSeries<K,T> filter(FilterFunction<T> filterFunction)
	{
		return new FilterStreamMultiTimeSeries<>(this, filterFunction, trs);
	}

	/**
	 * Allows user to apply functions to a multi-time series based on segmentation of size and slide.
	 *
	 * @param size size of window
	 * @param slide amount to slide per window.
	 * @return a segment operator configured with function application chain operations.
	 */
	public SegmentStreamMultiTimeSeries<K,T> segment(int size, int slide)
	{
		return new SegmentStreamMultiTimeSeries<>(new SegmentationOperator<>(this, size, slide, trs));
	}

	/**
	 * Allows user to apply functions to a multi-time series based on segmentation of time.
	 * Segmentation temporal boundary specified in ticks. Note: requires time representation system to be known.
	 *
	 * @param windowTickSize size of window
	 * @param windowTickSlide amount to slide in ticks per window.
	 * @return a segment operator configured with function application chain operations.
	 */
	public SegmentStreamMultiTimeSeries<K,T> segmentByTime(long windowTickSize, long windowTickSlide)
	{
		return new SegmentStreamMultiTimeSeries<>(new TimeWindowSegmenter<>(this, windowTickSize, windowTickSlide, trs));
	}

	/**
	 * Allows user to apply functions to a multi-time series based on segmentation of time.
	 * Segmentation temporal boundary specified in ticks. Note: requires time representation system to be known.
	 *
	 * @param windowTickSize size of window
	 * @param windowTickSlide amount to slide in ticks per window.
	 * @param roundToDuration round to duration
	 * @return a segment operator configured with function application chain operations.
	 */
	public SegmentStreamMultiTimeSeries<K,T> segmentByTime(long windowTickSize, long windowTickSlide, Duration roundToDuration) throws TSException
	{
		if (roundToDuration != null)
		{
			if (trs == null)
			{
				throw new TSException("trs must be set in order to provide a duration", new IllegalStateException());
			}
			long startTime = trs.getStartTime().toInstant().toEpochMilli();
			long granularityInMills = trs.getGranularity().toMillis();
			long roundingMills;
			// This uses the same validation as resample with a rounding duration, including
			// ArithmeticException for a zero granularity or a zero rounding duration.
			if (((roundingMills = roundToDuration.toMillis()) % granularityInMills) != 0)
			{
				throw new TSException("trs granularity must be a multiple of the rounding duration", new IllegalArgumentException());
			}
			else if ((startTime % roundingMills) != 0)
			{
				throw new TSException("rounding duration must be a multiple of trs start-time", new IllegalArgumentException());
			}
		}
		return new SegmentStreamMultiTimeSeries<>(new TimeWindowSegmenter<>(this, windowTickSize, windowTickSlide, roundToDuration, trs));
	}

	/**
	 * Allows user to apply functions to a multi-time series based on segmentation of time.
	 * Segmentation temporal boundary specified in ticks. Note: requires time representation system to be known.
	 *
	 * @param windowSize size of window
	 * @param anchorKeys anchor keys
	 * @param sigmas sigmas for rate pivot
	 * @return a segment operator configured with function application chain operations.
	 */
	@SuppressWarnings("unchecked")
	public SegmentStreamMultiTimeSeries<K,T> segmentByAutoClockTime(int windowSize, Set<Long> anchorKeys, double sigmas)
	{
		return new SegmentStreamMultiTimeSeries<>(new ClockRateSegmentSeries<>(this, trs, windowSize, anchorKeys, sigmas));
	}

	/**
	 * Allows user to apply functions to a multi-time series based on segmentation of anchor filter.
	 * filtering mechanism to pin anchor. Note: requires time representation system to be known.
	 *
	 * @param anchorFilter the anchor filter
	 * @param backwardLookBack look-back window
	 * @param forwardWindow look-forward window
	 * @return a segment operator configured with function application chain operations.
	 */
	@SuppressWarnings("unchecked")
	public SegmentStreamMultiTimeSeries<K,T> segmentByAnchor(FilterFunction<T> anchorFilter, long backwardLookBack, long forwardWindow)
	{
		return new SegmentStreamMultiTimeSeries<>(new FilterSegmentSeries<>(this, anchorFilter, backwardLookBack, forwardWindow, trs));
	}

	/**
	 * Allows user to apply functions to a multi-time series based on segmentation of silence.
	 * Segmentation is based on observation occurring before the threshold has arrived. Note: requires time representation system to be known.
	 *
	 * @param tickThreshold if specified, the maximal amount of ticks between segmentation
	 * @return a segment operator configured with function application chain operations.
	 */
	@SuppressWarnings("unchecked")
	public SegmentStreamMultiTimeSeries<K,T> segmentBySilence(long tickThreshold)
	{
		return new SegmentStreamMultiTimeSeries<>(new SegmentThresholdOperator<>(this, tickThreshold, trs));
	}

	// Drops buffered observations per key up to (and including) the given time tick.
	public final void removeObservationsUpTo(Map<K, Long> tickTimes)
	{
		this.result.forEach((k, v) -> {
			if (!v.isEmpty())
			{
				if ((tickTimes != null) && tickTimes.containsKey(k))
				{
					// When the tick is at or past the last buffered tick, the whole buffer is
					// cleared instead of cutting a head set.
					if (tickTimes.get(k) >= v.last().getTimeTick())
					{
						v.clear();
					}
					else if (tickTimes.get(k) >= v.first().getTimeTick())
					{
						// The true flag makes the cut inclusive, so an observation exactly at the
						// given tick is removed too.
						v.removeHeadSet(tickTimes.get(k), true);
					}
				}
			}
		});
	}

	/**
	 * Registers an external reader as a multi-time-series source
	 * @param reader multi-time series reader
	 * @param trs the time representation system to use
	 * @param <MESSAGE> the message representation type
	 * @param <K> the key
	 * @param <T> value type
	 * @return a reader based multi-time-series
	 */
	public static <MESSAGE, K, T> StreamMultiTimeSeries<K, T> reader(StreamMultiTimeSeriesReader<MESSAGE,K,T> reader, TRS trs)
	{
		return new ReaderStreamMultiTimeSeries<>(reader, trs);
	}

	/**
	 * Registers an external reader as a multi-time-series source
	 * @param reader multi-time series reader
	 * @param <MESSAGE> the message representation type
	 * @param <K> the key
	 * @param <T> value type
	 * @return a reader based multi-time-series
	 */
	public static <MESSAGE, K, T> StreamMultiTimeSeries<K, T> reader(StreamMultiTimeSeriesReader<MESSAGE,K,T> reader)
	{
		// A reader registered without a trs gives a series whose trs is null. Methods here that
		// need a trs, such as resample or segmentByTime with a duration, then throw.
		return reader(reader, null);
	}

	/**
	 * StreamMultiTimeSeries from a Queue with a defined trs.
	 * @param queue concurrent queue
	 * @return a stream-multi-time-series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> queue(Queue<Pair<K,Observation<T>>> queue, TRS trs)
	{
		return reader(new QueueStreamMultiTimeSeriesReader<>(queue), trs);
	}

	/**
	 * StreamMultiTimeSeries from a Queue
	 * @param queue concurrent queue
	 * @return a stream-multi-time-series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> queue(Queue<Pair<K,Observation<T>>> queue)
	{
		return queue(queue, null);
	}

	/**
	 * StreamMultiTimeSeries building from a directory watcher.
	 *
	 * @param dir directory to watch
	 * @param mapToSeries maps a string to an optional keyed observation
	 * @param trs time representation system
	 * @return a stream-multi-time-series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> dir(String dir, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> mapToSeries, TRS trs)
	{
		return reader(new DirectoryWatchReader<>(dir, mapToSeries), trs);
	}

	/**
	 * StreamMultiTimeSeries building from a directory watcher.
	 *
	 * @param dir directory to watch
	 * @param mapToSeries maps a string to an optional keyed observation
	 * @return a stream-multi-time-series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> dir(String dir, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> mapToSeries)
	{
		return dir(dir, mapToSeries, null);
	}

	/**
	 * MultiTimeSeries from text file.
	 *
	 * @param files files containing series data
	 * @return a stream multi time series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> textFile(List<String> files, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> function, TRS trs)
	{
		return reader(new FilePullStreamMultiTimeSeriesReader<>(files, function), trs);
	}

	/**
	 * MultiTimeSeries from text file.
	 *
	 * @param files files containing series data
	 * @return a stream multi time series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> textFile(List<String> files, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> function)
	{
		// The overloads without a trs argument build the series with a null trs.
		return reader(new FilePullStreamMultiTimeSeriesReader<>(files, function), null);
	}

	/**
	 * MultiTimeSeries from text file.
	 *
	 * @param dir directory containing file series
	 * @return a stream multi time series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> textFile(String dir, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> function, TRS trs)
	{
		return reader(new FilePullStreamMultiTimeSeriesReader<>(dir, function), trs);
	}

	/**
	 * MultiTimeSeries from text file.
	 *
	 * @param dir directory containing file series
	 * @return a stream multi time series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> textFile(String dir, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> function)
	{
		return reader(new FilePullStreamMultiTimeSeriesReader<>(dir, function), null);
	}


	/**
	 * MultiTimeSeries from text file.
	 *
	 * @param files files containing series data
	 * @return a stream multi time series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> textFile(List<String> files, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> function, boolean ordered)
	{
		return reader(new FilePullStreamMultiTimeSeriesReader<>(files, function, ordered), null);
	}

	/**
	 * MultiTimeSeries from text file.
	 *
	 * @param files files containing series data
	 * @return a stream multi time series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> textFile(List<String> files, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> function, boolean ordered, TRS trs)
	{
		return reader(new FilePullStreamMultiTimeSeriesReader<>(files, function, ordered), trs);
	}

	/**
	 * MultiTimeSeries from text file.
	 *
	 * @param dir directory containing file series
	 * @return a stream multi time series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> textFile(String dir, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> function, boolean ordered)
	{
		return reader(new FilePullStreamMultiTimeSeriesReader<>(dir, function, ordered), null);
	}

	/**
	 * MultiTimeSeries from text file.
	 *
	 * @param dir directory containing file series
	 * @return a stream multi time series
	 */
	public static <K, T> StreamMultiTimeSeries<K, T> textFile(String dir, UnaryMapFunction<String, Optional<Pair<K, Observation<T>>>> function, boolean ordered, TRS trs)
	{
		return reader(new FilePullStreamMultiTimeSeriesReader<>(dir, function, ordered), trs);
	}

	public static <K, T> DistributedStreamMultiTimeSeries<K,T> parallelize(List<StreamMultiTimeSeries<K,T>> streams)
	{
		return new DistributedStreamMultiTimeSeries<>(streams);
	}
}
