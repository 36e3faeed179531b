package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.exceptions.TSException;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.State;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.functions.DataSink;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;
import com.ibm.research.time_series.streaming.io.FilePullStreamTimeSeriesReader;
import com.ibm.research.time_series.streaming.io.StreamTimeSeriesReader;

import java.time.Duration;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import unnamed.QueuePullReader;
import unnamed.DirectoryObservationReader;
import unnamed.KeyedMapStream;
import unnamed.GroupByKeyStream;

/**
 * A single-series view over a StreamMultiTimeSeries. The one series always sits under key 1, and
 * every accessor below reads that key. Transforms wrap the derived stream in a new instance and
 * carry this trs along unchanged.
 */
public class StreamTimeSeries<T> implements Iterable<TimeSeries<T>>  {
    protected TRS trs;

    /**
     * Package-private. Instances come from the static factories, from transforms, or from code in
     * this package that already keys its series by 1.
     */
    StreamTimeSeries(StreamMultiTimeSeries<Integer, T> stream, TRS trs) {
        this.stream = stream;
        this.trs = trs;
    }

    /**
     * Shared with the instances derived from it. Iteration, peek, poll and sinks all go through
     * this stream.
     */
    public StreamMultiTimeSeries<Integer, T> stream;

    /**
     * Convert this stream time series to an observation stream
     *
     * @return a new observation stream
     */
    public ObservationStream<T> toObservationStream() {
        return new ObservationStream<T>(this);
    }

    public StreamTimeSeries<T> addSink(DataSink<T> dataSink) {
        // The sink sees only series 1 of each multi-series item. Any other key the stream might
        // carry is never dumped.
        stream.addSink((Map<Integer, ObservationCollection<T>> t) -> dataSink.dump(t.get(1)));
        return this;
    }

    public StreamTimeSeries<T> addSinks(Collection<DataSink<T>> dataSinks) {
        // Each DataSink is wrapped the same way as in addSink. The whole list is registered in one
        // call, in collection order.
        stream.addSinks(dataSinks.stream().<MultiDataSink<Integer, T>>map((sink) -> ((Map<Integer, ObservationCollection<T>> t) -> {
            sink.dump(t.get(1));
        }
        )).collect(Collectors.toList()));
        return this;
    }

    /**
     * Peek to see the oldest timeseries in this stream
     *
     * @return oldest timeseries
     */
    public Optional<TimeSeries<T>> peek() {
        // If the map has no key 1, get returns null and Optional.map turns that into an empty
        // Optional.
        return stream.peek().map((MultiTimeSeries<Integer, T> t) -> t.getTimeSeriesMap().get(1));
    }

    /**
     * poll for a maximum of maxWaitTimeMs for timeseries
     *
     * @param maxWaitTimeMs maximum time to wait in milliseconds
     * @return oldest timeseries
     */
    public TimeSeries<T> poll(long maxWaitTimeMs) {
        // Unlike peek, this returns the raw map lookup, so a missing key 1 comes back as null
        // rather than as an empty Optional.
        return stream.poll(maxWaitTimeMs).getTimeSeriesMap().get(1);
    }

    /**
     * poll using default settings for maxWaitTimeMs for timeseries
     *
     * @return oldest timeseries
     */
    public TimeSeries<T> poll() {
        // Uses the stream's defaultPollingInterval as the wait in milliseconds.
        return poll(stream.defaultPollingInterval);
    }

    public StreamTimeSeries<T> withTRS(TRS trs) {
        // Both the derived stream and this wrapper take the new trs, so later transforms carry it
        // instead of the old one.
        return new StreamTimeSeries<T>(stream.withTRS(trs), trs);
    }

    /**
     * A timeseries is allowed to have multiple observations at the same instant There are
     * certain cases, however, where it would be better to combine the multiple observations
     * into a single observation
     *
     * @param valueMerger : function to control merging
     * @return result of merging observations
     */
    public StreamTimeSeries<T> combineDuplicateTimeTicks(UnaryMapFunction<List<T>, T> valueMerger) {
        // Example: with a summing merger, two observations at the same tick with values 3 and 5
        // become one observation with value 8.
        return new StreamTimeSeries<T>(stream.combineDuplicateTimeTicks(valueMerger), trs);
    }

    /**
     * The factory is a Supplier, so each call can hand out a fresh State. The state is passed to f
     * together with each observation.
     */
    public <STATE, T2> StreamTimeSeries<T2> mapWithState(
            Supplier<State<STATE, Observation<T>>> factory,
            BinaryMapFunction<State<STATE, Observation<T>>, Observation<T>, T2> f) {
        return new StreamTimeSeries<T2>(stream.mapWithState(factory, f), trs);
    }

    public <T2> StreamTimeSeries<T2> map(UnaryMapFunction<T, T2> f) {
        return new StreamTimeSeries<T2>(stream.map(f), trs);
    }

    public <T2> StreamTimeSeries<T2> flatMap(UnaryMapFunction<T, Iterable<T2>> f) {
        return new StreamTimeSeries<T2>(stream.flatMap(f), trs);
    }

    public <T2> StreamTimeSeries<T2> flatMapObservation(UnaryMapFunction<Observation<T>, Iterable<Observation<T2>>> f) {
        return new StreamTimeSeries<T2>(stream.flatMapObservation(f), trs);
    }

    public StreamTimeSeries<T> filter(FilterFunction<T> f) {
        return new StreamTimeSeries<T>(stream.filter(f), trs);
    }

    // resample the series to have one point every aggregateDurationMs.
    // if the source has no points during that interval, the valueInterpolator is used
    public StreamTimeSeries<T> resample(long aggregateDurationMs, Interpolator<T> valueInterpolator) {
        // Example: with 1000, output ticks are spaced 1000 ms apart, and any interval with no
        // source point takes its value from valueInterpolator.
        return new StreamTimeSeries<T>(stream.resample(aggregateDurationMs, valueInterpolator), trs);
    }

    // resample using a window of size windowDuration advancing by aggregationDurationMs ms at a time
    public StreamTimeSeries<T> resample(long aggregationDurationMs, Interpolator<T> valueInterpolator,
                                        Duration windowDuration) throws TSException {
        return new StreamTimeSeries<T>(stream.resample(aggregationDurationMs, valueInterpolator, windowDuration), trs);
    }

    public StreamTimeSeries<T> fillna(Interpolator<T> interpolator, T placeholder) {
        return new StreamTimeSeries<T>(stream.fillna(interpolator, placeholder), trs);
    }

    public StreamTimeSeries<T> fillna(Interpolator<T> interpolator) {
        // A null placeholder is passed through unchanged to the stream's fillna.
        return fillna(interpolator, null);
    }

    public StreamTimeSeries<T> fillna(T placeholder) {
        // The placeholder goes into the interpolator built by GenericInterpolators.fill. The
        // placeholder argument of the two-argument overload is then null.
        return fillna(GenericInterpolators.fill(placeholder));
    }

    public SegmentStreamTimeSeries<T> segment(int segmentWidth, int stride) {
        // SegmentStreamTimeSeries is built from the stream alone, so this.trs is not carried into
        // segment results. The same holds for every segment method below.
        return new SegmentStreamTimeSeries<>(stream.segment(segmentWidth, stride));
    }

    public SegmentStreamTimeSeries<T> segment(int segmentWidth) {
        // With stride 1, each segment starts one position after the previous one. Consecutive
        // width-3 segments therefore share two observations.
        return segment(segmentWidth, 1);
    }

    public SegmentStreamTimeSeries<T> segmentByTime(long durationMs, long strideMs) {
        return new SegmentStreamTimeSeries<>(stream.segmentByTime(durationMs, strideMs));
    }

    public SegmentStreamTimeSeries<T> segmentByTime(long durationMs, long strideMs, Duration window) throws TSException {
        return new SegmentStreamTimeSeries<>(stream.segmentByTime(durationMs, strideMs, window));
    }

    /**
     *
     * @param maxSegmentSize     Max number of observations in any segment
     * @param alignmentClocks    We try to cut the segment to align with one of these times
     * @param percentMaxWaitTime how hard should we try to cut segments only at the alignmentClocks
     * @return a stream of segments
     */
    public SegmentStreamTimeSeries<T> segmentByAutoClockTime(int maxSegmentSize, Set<Long> alignmentClocks,
                                                             double percentMaxWaitTime) {
        return new SegmentStreamTimeSeries<>(stream.segmentByAutoClockTime(maxSegmentSize, alignmentClocks,
                percentMaxWaitTime));
    }

    public SegmentStreamTimeSeries<T> segmentByAnchor(FilterFunction<T> isAnchorPoint, long beforeWindowMs,
                                                      long afterWindowMs) {
        return new SegmentStreamTimeSeries<>(stream.segmentByAnchor(isAnchorPoint, beforeWindowMs, afterWindowMs));
    }

    public SegmentStreamTimeSeries<T> segmentBySilence(long minSilenceDurationMs) {
        return new SegmentStreamTimeSeries<>(stream.segmentBySilence(minSilenceDurationMs));
    }

    public <T2> StreamTimeSeries<T2> intervalJoin(StreamTimeSeries<T2> that, FilterFunction<T> this2T,
                                                  long beforeWindowMs, long afterWindowMs) {
        return new StreamTimeSeries<T2>(stream.intervalJoin(that.stream, this2T, beforeWindowMs, afterWindowMs), trs);
    }

    public <T2, OUT> StreamTimeSeries<OUT> innerJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out) {
        return new StreamTimeSeries<OUT>(stream.innerJoin(that.stream, that2out), trs);
    }

    public <T2, OUT> StreamTimeSeries<OUT> leftJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out,
                                                    Interpolator<T2> onlyLeftInterpolator) {
        return new StreamTimeSeries<OUT>(stream.leftJoin(that.stream, that2out, onlyLeftInterpolator), trs);
    }

    public <T2, OUT> StreamTimeSeries<OUT> leftJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out) {
        // The default nullify interpolator leaves the missing right-side value as null, so
        // that2out must accept a null second argument.
        return leftJoin(that, that2out, GenericInterpolators.<T2>nullify());
    }

    public <T2, OUT> StreamTimeSeries<OUT> rightJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out,
                                                     Interpolator<T> onlyRightInterpolator) {
        return new StreamTimeSeries<OUT>(stream.rightJoin(that.stream, that2out, onlyRightInterpolator), trs);
    }

    public <T2, OUT> StreamTimeSeries<OUT> rightJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out) {
        // With nullify as the default, that2out must accept a null first argument when only the
        // right side has a value.
        return rightJoin(that, that2out, GenericInterpolators.<T>nullify());
    }

    public <T2, OUT> StreamTimeSeries<OUT> leftOuterJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out,
                                                         Interpolator<T2> onlyLeftInterpolator) {
        return new StreamTimeSeries<OUT>(stream.leftOuterJoin(that.stream, that2out, onlyLeftInterpolator), trs);
    }

    public <T2, OUT> StreamTimeSeries<OUT> leftOuterJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out) {
        // Missing right-side values default to null, so that2out must handle a null second
        // argument.
        return leftOuterJoin(that, that2out, GenericInterpolators.<T2>nullify());
    }

    public <T2, OUT> StreamTimeSeries<OUT> rightOuterJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out,
                                                          Interpolator<T> onlyRightInterpolator) {
        return new StreamTimeSeries<OUT>(stream.rightOuterJoin(that.stream, that2out, onlyRightInterpolator), trs);
    }

    public <T2, OUT> StreamTimeSeries<OUT> rightOuterJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out) {
        // Missing left-side values default to null, so that2out must handle a null first argument.
        return rightOuterJoin(that, that2out, GenericInterpolators.<T>nullify());
    }

    /**
     * Argument order matters. The Interpolator<T> for this side comes before the Interpolator<T2>
     * for the other side.
     */
    public <T2, OUT> StreamTimeSeries<OUT> fullJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out,
                                                    Interpolator<T> onlyRightInterpolator, Interpolator<T2> onlyLeftInterpolator) {
        return new StreamTimeSeries<OUT>(stream.fullJoin(that.stream, that2out, onlyRightInterpolator,
                onlyLeftInterpolator), trs);
    }

    public <T2, OUT> StreamTimeSeries<OUT> fullJoin(StreamTimeSeries<T2> that, BinaryMapFunction<T, T2, OUT> that2out) {
        // Either side may be null here, so that2out must handle null in both positions.
        return fullJoin(that, that2out, GenericInterpolators.<T>nullify(), GenericInterpolators.<T2>nullify());
    }

    public <K> StreamMultiTimeSeries<K, T> groupBy(UnaryMapFunction<T, K> split) {
        // This wrapper is passed in, not the inner stream. The grouping keys come from split, not
        // from key 1.
        return new GroupByKeyStream<K, T>(this, split, trs);
    }

    public <K, OUT> StreamMultiTimeSeries<K, OUT> toStreamMultiTimeSeries(UnaryMapFunction<T, Map<K, OUT>> split) {
        return new KeyedMapStream<K, T, OUT>(this, split, trs);
    }

    /**
     * Run the stream to completion
     */
    public void run() {
        // Iterating to exhaustion pulls every series through the stream. The series themselves are
        // discarded. This returns only once the iterator reports no next element.
        forEach((t) -> {
        });
    }

    /**
     * Create a stream time series from the specified reader
     *
     * @param reader     the reader to use
     * @param trs        an optional TRS to restrict the stream from infinity to a subset
     * @param <MESSAGE>  type of message emitted by the reader
     * @param <VALUE>    type of value emitted by the reader
     * @return  a new StreamTimeSeries
     */
    public static <MESSAGE, VALUE> StreamTimeSeries<VALUE> reader(StreamTimeSeriesReader<MESSAGE, VALUE> reader, TRS trs) {
        // Text-file readers are unwrapped so their inner reader goes straight to
        // StreamMultiTimeSeries. It must then produce its series under key 1, as
        // StreamReaderAdapter does.
        if (reader instanceof FilePullStreamTimeSeriesReader) {
            FilePullStreamTimeSeriesReader reader2 = (FilePullStreamTimeSeriesReader)reader;
            return new StreamTimeSeries<VALUE>(StreamMultiTimeSeries.reader(reader2.reader, trs), trs);
        } else {
            // Any other reader is adapted so each parsed observation lands in series 1.
            return new StreamTimeSeries<VALUE>(StreamMultiTimeSeries.reader(new StreamReaderAdapter(reader), trs), trs);
        }
    }

    /**
     * Create a stream time series from the specified reader
     *
     * @param reader     the reader to use
     * @param <MESSAGE>  type of message emitted by the reader
     * @param <VALUE>    type of value emitted by the reader
     * @return a new StreamTimeSeries
     */
    public static <MESSAGE, VALUE> StreamTimeSeries<VALUE> reader(StreamTimeSeriesReader<MESSAGE, VALUE> reader) {
        // A null trs means no restriction on the stream's time range.
        return reader(reader, null);
    }

    /**
     * Create a stream time series backed by the specified queue.
     *
     * @param queue the queue to use to back the stream
     * @param trs  an optional time range to restraint the stream range
     * @param <VALUE>  type of values in the stream
     * @return a new stream time series.
     */
    public static <VALUE> StreamTimeSeries<VALUE> queue(Queue<Observation<VALUE>> queue, TRS trs) {
        // The queue is read by the stream's pull reader, so the same thread-safe queue requirement
        // as the overload below applies.
        return reader(new QueuePullReader<VALUE>(queue), trs);
    }
    /**
     * Create a stream time series backed by the specified queue.
     *
     * @param queue the queue to use.  Note that this must be a thread safe queue. i.e. ArrayBlockingQueue or ConcurrentLinkedQueue
     * @param <VALUE> type of values in the time series
     * @return a new stream time series.
     */
    public static <VALUE> StreamTimeSeries<VALUE> queue(Queue<Observation<VALUE>> queue) {
        return reader(new QueuePullReader<VALUE>(queue));
    }

    /**
     * Create a stream time series by reading the specified directory
     *
     * @param inputDir path of input directory
     * @param msgToObservation how to parse text input files
     * @param <VALUE>  value in stream
     * @return a stream time series
     */
    public static <VALUE> StreamTimeSeries<VALUE> dir(String inputDir, UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation, TRS trs) {
        // trs may be null, in which case the stream is not restricted.
        return reader(new DirectoryObservationReader<VALUE>(inputDir, msgToObservation), trs);
    }
    /**
     * Create a stream time series by reading the specified directory
     *
     * @param inputDir path of input directory
     * @param msgToObservation how to parse text input files
     * @return a stream time series
     */
    public static <VALUE> StreamTimeSeries<VALUE> dir(String inputDir, UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation) {
        return dir(inputDir, msgToObservation, null);
    }

    /**
     * Read data from a text file
     */
    public static <VALUE> StreamTimeSeries<VALUE> textFile(String inputFile, UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation,
                                                   TRS trs) {
        // Every textFile overload builds a FilePullStreamTimeSeriesReader, so all of them take the
        // unwrapping branch in reader.
        return reader(new FilePullStreamTimeSeriesReader(inputFile, msgToObservation), trs);
    }

    /**
     * Read data from a text file
     */
    public static <VALUE> StreamTimeSeries<VALUE> textFile(String inputFile,
                                                   UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation) {
        return reader(new FilePullStreamTimeSeriesReader(inputFile, msgToObservation));
    }
    
    /**
     * Read data from a text file
     */
    public static <VALUE> StreamTimeSeries<VALUE> textFile(List<String> inputFiles,
                                                   UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation,
                                                   TRS trs) {
        return reader(new FilePullStreamTimeSeriesReader(inputFiles, msgToObservation), trs);
    }

    public static <VALUE> StreamTimeSeries<VALUE> textFile(List<String> inputFiles,
                                                   UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation) {
        return reader(new FilePullStreamTimeSeriesReader(inputFiles, msgToObservation));
    }

    /**
     * Read data from a text file
     */
    public static <VALUE> StreamTimeSeries<VALUE> textFile(List<String> inputFiles,
                                                   UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation, boolean ignoreEmptyLines,
                                                   TRS trs) {
        return reader(new FilePullStreamTimeSeriesReader(inputFiles, msgToObservation, ignoreEmptyLines), trs);
    }

    public static <VALUE> StreamTimeSeries<VALUE> textFile(List<String> inputFiles,
                                                   UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation, boolean ignoreEmptyLines) {
        return reader(new FilePullStreamTimeSeriesReader(inputFiles, msgToObservation, ignoreEmptyLines));
    }


    /**
     * Read data from a text file
     */
    public static <VALUE> StreamTimeSeries<VALUE> textFile(String inputFile,
                                                   UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation, boolean ignoreEmptyLines,
                                                   TRS trs) {
        return reader(new FilePullStreamTimeSeriesReader(inputFile, msgToObservation, ignoreEmptyLines), trs);
    }

    public static <VALUE> StreamTimeSeries<VALUE> textFile(String inputFile,
                                                   UnaryMapFunction<String, Optional<Observation<VALUE>>> msgToObservation, boolean ignoreEmptyLines) {
        return reader(new FilePullStreamTimeSeriesReader(inputFile, msgToObservation, ignoreEmptyLines));
    }

    @Override
    public Iterator<TimeSeries<T>> iterator() {
         // Each item of the multi-series iterator is unwrapped to its key-1 series by
         // SeriesIterator.
         return new SeriesIterator(this, stream.iterator());
    }
}
