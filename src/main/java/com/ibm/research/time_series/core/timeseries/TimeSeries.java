package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.core_transforms.general.Stats;
import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers;
import com.ibm.research.time_series.core.core_transforms.map.MapTransformers;
import com.ibm.research.time_series.core.core_transforms.segmentation.CoreSegmentationTransformers;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.io.TimeSeriesWriter;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.NaryReducer;
import com.ibm.research.time_series.core.transform.NaryTransform;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A lazily evaluated time series: nothing is read or computed until the series is materialized
 * over a range of ticks. Every operation returns a new series derived from this one.
 *
 * @param <T> the value type
 */
public abstract class TimeSeries<T> implements Serializable {
	private static final long serialVersionUID = -2164530419930914442L;

	/** the time reference system of the ticks; null when the ticks are plain numbers */
	protected TRS trs;

	// ---------------------------------------------------------------------------------------
	// hooks implemented by the concrete series
	// ---------------------------------------------------------------------------------------

	/** reads (or computes) the observations between from and to, both inclusive */
	protected abstract ObservationCollection<T> readValuesFromSource(long from, long to, boolean snap);

	/** appends the tick range of every source this series is read from, with the source's TRS */
	protected abstract void mineForBounds(List<Pair<Pair<Long, Long>, TRS>> bounds);

	/** whether all the sources are held in memory */
	public abstract boolean isBound();

	public abstract TimeSeries<T> cache();

	public abstract TimeSeries<T> cache(int maxCacheSize);

	public abstract TimeSeries<T> uncache();

	// ---------------------------------------------------------------------------------------
	// factories
	// ---------------------------------------------------------------------------------------

	/** a series over a copy of the given observations */
	public static <T> TimeSeries<T> fromObservations(ObservationCollection<T> observations) {
		return fromObservations(observations, true);
	}

	public static <T> TimeSeries<T> fromObservations(ObservationCollection<T> observations, boolean copy) {
		return fromObservations(observations, copy, observations.getTRS());
	}

	/**
	 * A series over the given observations. Without copy, the collection itself is read, so it
	 * must not change afterwards. A null trs keeps the collection's own TRS.
	 */
	public static <T> TimeSeries<T> fromObservations(ObservationCollection<T> observations, boolean copy, TRS trs) {
		TRS seriesTrs = trs == null ? observations.getTRS() : trs;
		ObservationCollection<T> source = copy ? new MutableObservationCollection<>(observations, seriesTrs) : observations;
		return new SourceTimeSeries<>(new ObservationCollectionReader<>(source), seriesTrs);
	}

	/** a series read from the given reader, with no TRS */
	public static <T> TimeSeries<T> reader(TimeSeriesReader<T> reader) {
		return new SourceTimeSeries<>(reader, null);
	}

	/** a series of the given values at ticks 0, 1, 2, ... */
	public static <T> TimeSeries<T> list(List<T> values) {
		TSBuilder<T> builder = Observations.newBuilder(values.size());
		for (int i = 0; i < values.size(); i++) {
			builder.add(i, values.get(i));
		}
		return fromObservations(builder.result(), false);
	}

	// ---------------------------------------------------------------------------------------
	// materialization
	// ---------------------------------------------------------------------------------------

	/**
	 * The observations between from and to, both inclusive. With snap, the range is widened to the
	 * nearest observation at or outside each end. The result is bounded by from and to.
	 */
	public BoundTimeSeries<T> materialize(long from, long to, boolean snap) {
		ObservationCollection<T> observations = readValuesFromSource(from, to, snap);
		if (trs != null && !trs.equals(observations.getTRS())) {
			observations = new MutableObservationCollection<>(observations, trs);
		}
		return new BoundTimeSeries<>(observations, from, to);
	}

	public BoundTimeSeries<T> materialize(long from, long to) {
		return materialize(from, to, false);
	}

	/**
	 * The whole series: the range spans the bounds of all the sources, expressed in this series'
	 * TRS.
	 */
	public BoundTimeSeries<T> materialize() {
		long[] range = getRange();
		if (range == null) {
			MutableObservationCollection<T> empty = new MutableObservationCollection<>(new ArrayList<>(), true, trs);
			return new BoundTimeSeries<>(empty);
		}
		return materialize(range[0], range[1], false);
	}

	public BoundTimeSeries<T> getValues(long from, long to, boolean snap) {
		return materialize(from, to, snap);
	}

	/** the tick range of all sources in this series' TRS; null when there is none */
	long[] getRange() {
		List<Pair<Pair<Long, Long>, TRS>> bounds = new ArrayList<>();
		mineForBounds(bounds);
		long start = Long.MAX_VALUE;
		long end = Long.MIN_VALUE;
		for (Pair<Pair<Long, Long>, TRS> bound : bounds) {
			long s = bound.left.left;
			long e = bound.left.right;
			if (s > e) continue;
			if (trs != null && bound.right != null && !trs.equals(bound.right)) {
				s = trs.toIndex(bound.right.toLongLower(s));
				e = trs.toIndex(bound.right.toLongLower(e + 1) - 1);
			}
			start = Math.min(start, s);
			end = Math.max(end, e);
		}
		return start > end ? null : new long[]{start, end};
	}

	public long count() {
		return materialize().size();
	}

	public TRS getTRS() {
		return trs;
	}

	/**
	 * The same series in another time reference system: when both TRS are known, each tick is
	 * re-expressed as the tick of the new TRS that holds the same instant.
	 */
	public TimeSeries<T> withTRS(TRS newTrs) {
		return withTrs(transform(new TRSTransform<>(trs, newTrs)), newTrs);
	}

	private static <T2> TimeSeries<T2> withTrs(TimeSeries<T2> series, TRS trs) {
		series.trs = trs;
		return series;
	}

	// ---------------------------------------------------------------------------------------
	// transforms
	// ---------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	private static <X> X cloneOf(X transform, Object original) {
		try {
			if (original instanceof UnaryTransform) return (X) ((UnaryTransform<?, ?>) original).clone();
			if (original instanceof BinaryTransform) return (X) ((BinaryTransform<?, ?, ?>) original).clone();
			return (X) ((NaryTransform<?, ?>) original).clone();
		} catch (CloneNotSupportedException e) {
			throw new TSRuntimeException("the transform could not be cloned", e);
		}
	}

	/** the series the transform computes from this one; the transform itself is not changed */
	public <T2> TimeSeries<T2> transform(UnaryTransform<T, T2> transform) {
		UnaryTransform<T, T2> t = cloneOf(transform, transform);
		t.setOperationOn(this);
		return withTrs(new UDerivedTimeSeries<T2>(t), trs);
	}

	public <T2, T3> TimeSeries<T3> transform(TimeSeries<T2> other, BinaryTransform<T, T2, T3> transform) {
		BinaryTransform<T, T2, T3> t = cloneOf(transform, transform);
		t.setOperationOn(this, other);
		return withTrs(new BDerivedTimeSeries<T, T2, T3>(t), trs);
	}

	/** this series is the root of the n-ary transform, others its tail (in order) */
	public <T2> TimeSeries<T2> transform(List<TimeSeries<T>> others, NaryTransform<T, T2> transform) {
		NaryTransform<T, T2> t = cloneOf(transform, transform);
		t.setOperationOn(this, others);
		return withTrs(new NDerivedTimeSeries<T, T2>(t), trs);
	}

	public <T2> TimeSeries<T2> map(UnaryMapFunction<T, T2> func) {
		return transform(MapTransformers.unaryMap(func));
	}

	/** the index is the position of the observation in the materialized range, from 0 */
	public <T2> TimeSeries<T2> mapWithIndex(BinaryMapFunction<Integer, T, T2> func) {
		return transform(MapTransformers.mapWithIndex(func));
	}

	public <T2> TimeSeries<T2> mapObservation(UnaryMapFunction<Observation<T>, Observation<T2>> func) {
		return transform(MapTransformers.mapObservation(func));
	}

	public <T2> TimeSeries<T2> flatMap(UnaryMapFunction<T, Iterable<T2>> func) {
		return transform(MapTransformers.flatMap(func));
	}

	public <T2> TimeSeries<T2> flatMapObservation(UnaryMapFunction<Observation<T>, Iterable<Observation<T2>>> func) {
		return transform(MapTransformers.flatMapObservation(func));
	}

	public TimeSeries<T> filter(FilterFunction<T> predicate) {
		return transform(MapTransformers.filter(predicate));
	}

	/** moves every observation offset ticks later (earlier for a negative offset) */
	public TimeSeries<T> lag(long offset) {
		return transform(new LagTransform<>(offset));
	}

	/**
	 * Moves the values amount positions later (earlier for a negative amount) while the ticks stay;
	 * positions left without a value get placeholderValue.
	 */
	public TimeSeries<T> shift(int amount, T placeholderValue) {
		return transform(new ShiftTransform<>(amount, placeholderValue));
	}

	/**
	 * Replaces each missing value (one equal to placeholderValue, or NaN when placeholderValue is a
	 * Double) with the interpolator's value from the present values around it.
	 */
	public TimeSeries<T> fillna(Interpolator<T> interpolator, T placeholderValue) {
		return transform(new FillNATransform<>(interpolator, placeholderValue));
	}

	/** fills the null values */
	public TimeSeries<T> fillna(Interpolator<T> interpolator) {
		return fillna(interpolator, null);
	}

	/** replaces the null values with value */
	public TimeSeries<T> fillna(T value) {
		return fillna(GenericInterpolators.fill(value));
	}

	/** one value every period ticks from the first tick; missing ticks get placeholderValue */
	public TimeSeries<T> resample(long period, T placeholderValue) {
		return resample(period, GenericInterpolators.fill(placeholderValue));
	}

	/** one value every period ticks from the first tick; missing ticks are interpolated */
	public TimeSeries<T> resample(long period, Interpolator<T> interpolator) {
		return transform(new ResampleTransform<>(period, interpolator));
	}

	// ---------------------------------------------------------------------------------------
	// reductions
	// ---------------------------------------------------------------------------------------

	public <T2> T2 reduce(UnaryMapFunction<BoundTimeSeries<T>, T2> reducer) {
		return reducer.evaluate(materialize());
	}

	public <T2> T2 reduce(UnaryReducer<T, T2> reducer) {
		return reducer.reduceSegment(Segment.fromSeries(materialize()));
	}

	public <T2, T3> T3 reduce(TimeSeries<T2> other, BinaryReducer<T, T2, T3> reducer) {
		return reducer.reduceSegment(Segment.fromSeries(materialize()), Segment.fromSeries(other.materialize()));
	}

	/** the reducer gets this series first, then the others in order */
	public <T2> T2 reduce(List<TimeSeries<T>> others, NaryReducer<T, T2> reducer) {
		List<Segment<T>> segments = new ArrayList<>();
		segments.add(Segment.fromSeries(materialize()));
		others.forEach(other -> segments.add(Segment.fromSeries(other.materialize())));
		return reducer.reduceSegment(segments);
	}

	/** reduces the observations between start and end */
	public <T2> T2 reduceRange(UnaryReducer<T, T2> reducer, long start, long end, boolean snap) {
		return reducer.reduceSegment(Segment.fromSeries(start, end, materialize(start, end, snap)));
	}

	public Stats<T> describe() {
		return reduce(GeneralReducers.<T>describe());
	}

	// ---------------------------------------------------------------------------------------
	// output
	// ---------------------------------------------------------------------------------------

	public TimeSeriesWriter<T> write() {
		return new TimeSeriesWriter<>(this);
	}

	public void print() {
		System.out.println(this);
	}

	/**
	 * Prints one observation a line. indicesAsTime shows the ticks as date-times (when a TRS is
	 * set); valueAsPlot adds a bar for each numeric value, scaled between the smallest and the
	 * largest value.
	 */
	public void print(boolean indicesAsTime, boolean valueAsPlot) {
		System.out.println(format(materialize(), indicesAsTime, valueAsPlot));
	}

	private String format(ObservationCollection<T> observations, boolean indicesAsTime, boolean valueAsPlot) {
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		if (valueAsPlot) {
			for (Observation<T> o : observations) {
				if (o.getValue() instanceof Number) {
					min = Math.min(min, ((Number) o.getValue()).doubleValue());
					max = Math.max(max, ((Number) o.getValue()).doubleValue());
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Observation<T> o : observations) {
			if (sb.length() > 0) sb.append('\n');
			Object time = indicesAsTime && trs != null ? o.getTimestamp(trs) : (Object) o.getTimeTick();
			sb.append("TimeStamp: ").append(time).append("     Value: ").append(o.getValue());
			if (valueAsPlot && o.getValue() instanceof Number) {
				double v = ((Number) o.getValue()).doubleValue();
				int width = max > min ? (int) Math.round((v - min) / (max - min) * 50) : 50;
				sb.append("     ");
				for (int i = 0; i < width; i++) sb.append('*');
			}
		}
		return sb.toString();
	}

	/** one observation a line; ticks are shown as date-times when a TRS is set */
	@Override
	public String toString() {
		return format(materialize(), true, false);
	}

	// ---------------------------------------------------------------------------------------
	// forecasting
	// ---------------------------------------------------------------------------------------

	/** trains the model on the whole series and predicts the next amount observations */
	public ObservationCollection<Prediction<T>> forecast(int amount, ObservationForecastingModel<T> model, double confidence) {
		model.resetModel();
		if (!model.trainModel(materialize())) {
			throw new TSRuntimeException("the forecasting model could not be trained on this series");
		}
		return model.predict(amount, confidence);
	}

	public ObservationCollection<Prediction<T>> forecast(int amount, ObservationForecastingModel<T> model) {
		return forecast(amount, model, 0.95);
	}

	// ---------------------------------------------------------------------------------------
	// segmentation
	// ---------------------------------------------------------------------------------------

	public SegmentTimeSeries<T> toSegments(UnaryTransform<T, Segment<T>> transform) {
		return new SegmentTimeSeries<>(transform(transform));
	}

	/**
	 * Windows of window consecutive observations, one starting every stride observations, each at
	 * the tick of its first observation. With enforceSize, only full windows are kept.
	 */
	public SegmentTimeSeries<T> segment(long window, long stride, boolean enforceSize) {
		return toSegments(CoreSegmentationTransformers.count(window, stride, enforceSize));
	}

	public SegmentTimeSeries<T> segment(long window, long stride) {
		return segment(window, stride, true);
	}

	public SegmentTimeSeries<T> segment(long window) {
		return segment(window, 1L);
	}

	/**
	 * Windows of window ticks, one starting every stride ticks from the start of the range.
	 * Padding decides whether windows reaching past either end of the range are kept.
	 */
	public SegmentTimeSeries<T> segmentByTime(long window, long stride, Padding padding, ResultingTimeStamp resultingTimeStamp) {
		return toSegments(CoreSegmentationTransformers.time(window, stride, padding, resultingTimeStamp));
	}

	public SegmentTimeSeries<T> segmentByTime(long window, long stride, Padding padding) {
		return segmentByTime(window, stride, padding, ResultingTimeStamp.START_OF_WINDOW);
	}

	public SegmentTimeSeries<T> segmentByTime(long window, long stride) {
		return segmentByTime(window, stride, Padding.NONE);
	}

	/**
	 * For each observation passing the predicate, the segment from windowBack ticks before it to
	 * windowForward ticks after it. Unless percent is NaN, each anchor is kept with that
	 * probability.
	 */
	public SegmentTimeSeries<T> segmentByAnchor(FilterFunction<T> predicate, long windowBack, long windowForward, double percent) {
		return toSegments(CoreSegmentationTransformers.anchor(predicate, windowBack, windowForward, percent));
	}

	public SegmentTimeSeries<T> segmentByAnchor(FilterFunction<T> predicate, long windowBack, long windowForward) {
		return segmentByAnchor(predicate, windowBack, windowForward, Double.NaN);
	}

	/** a new segment starts wherever isChange(previous value, value) holds */
	public SegmentTimeSeries<T> segmentByChangePoint(BinaryMapFunction<T, T, Boolean> isChange) {
		return toSegments(CoreSegmentationTransformers.changeBased(isChange));
	}

	public SegmentTimeSeries<T> segmentByChangePoint() {
		return segmentByChangePoint((a, b) -> !Objects.equals(a, b));
	}

	/**
	 * Segments between the markers: the ticks of the segments made by markerTransform that pass
	 * the filter. includeOpen and includeClose decide whether a segment holds the marker that opens
	 * and the one that closes it; the part after the last marker is a segment, and with leftSubset
	 * so is the part before the first.
	 */
	public SegmentTimeSeries<T> segmentByMarker(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> filter, boolean includeOpen, boolean includeClose, boolean leftSubset) {
		return toSegments(CoreSegmentationTransformers.marker(markerTransform, filter, includeOpen, includeClose, leftSubset));
	}

	/**
	 * With markAfterMarker each marker opens the segment after it, otherwise it closes the segment
	 * before it.
	 */
	public SegmentTimeSeries<T> segmentByMarker(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> filter, boolean markAfterMarker, boolean leftSubset) {
		return segmentByMarker(markerTransform, filter, markAfterMarker, !markAfterMarker, leftSubset);
	}

	public SegmentTimeSeries<T> segmentByMarker(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> filter) {
		return segmentByMarker(markerTransform, filter, true, false);
	}

	/**
	 * Segments from a start marker to an end marker. includeStart and includeEnd decide whether
	 * the markers are part of the segment; startOnFirst keeps the first of several start markers
	 * (otherwise the last one before the end is used); endOnFirst closes the segment on the first
	 * end marker (otherwise on the last one before the next start marker).
	 */
	public SegmentTimeSeries<T> segmentByMarker(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> startFilter, FilterFunction<Segment<T>> endFilter,
			boolean includeStart, boolean includeEnd, boolean startOnFirst, boolean endOnFirst) {
		return toSegments(CoreSegmentationTransformers.dualMarker(markerTransform, startFilter, endFilter, includeStart, includeEnd, startOnFirst, endOnFirst));
	}

	public SegmentTimeSeries<T> segmentByMarker(UnaryTransform<T, Segment<T>> markerTransform, FilterFunction<Segment<T>> startFilter, FilterFunction<Segment<T>> endFilter) {
		return segmentByMarker(markerTransform, startFilter, endFilter, true, true, false, true);
	}

	public SegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate) {
		return segmentByMarker(predicate, true, false);
	}

	public SegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate, boolean markAfterMarker, boolean leftSubset) {
		return segmentByMarker(predicate, markAfterMarker, !markAfterMarker, leftSubset);
	}

	public SegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate, boolean includeOpen, boolean includeClose, boolean leftSubset) {
		return segmentByMarker(CoreSegmentationTransformers.identity(), valueFilter(predicate), includeOpen, includeClose, leftSubset);
	}

	public SegmentTimeSeries<T> segmentByMarker(FilterFunction<T> startPredicate, FilterFunction<T> endPredicate, boolean includeStart, boolean includeEnd, boolean startOnFirst, boolean endOnFirst) {
		return segmentByMarker(CoreSegmentationTransformers.identity(), valueFilter(startPredicate), valueFilter(endPredicate), includeStart, includeEnd, startOnFirst, endOnFirst);
	}

	public SegmentTimeSeries<T> segmentByMarker(FilterFunction<T> startPredicate, FilterFunction<T> endPredicate, boolean startOnFirst, boolean endOnFirst) {
		return segmentByMarker(startPredicate, endPredicate, true, true, startOnFirst, endOnFirst);
	}

	public SegmentTimeSeries<T> segmentByMarker(FilterFunction<T> startPredicate, FilterFunction<T> endPredicate) {
		return segmentByMarker(startPredicate, endPredicate, false, true);
	}

	private static <T> FilterFunction<Segment<T>> valueFilter(FilterFunction<T> predicate) {
		return segment -> predicate.evaluate(segment.first().getValue());
	}

	/**
	 * One segment for each key: all observations the function maps to that key, at the tick of
	 * the first of them.
	 */
	public <K> SegmentTimeSeries<T> segmentBy(UnaryMapFunction<Observation<T>, K> groupByKey) {
		return toSegments(CoreSegmentationTransformers.groupBy(groupByKey));
	}

	// ---------------------------------------------------------------------------------------
	// joins (see JoinTransformers for the rules)
	// ---------------------------------------------------------------------------------------

	/** only the ticks present in both series */
	public <T2, T3> TimeSeries<T3> innerJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func) {
		return transform(other, JoinTransformers.innerJoin(func));
	}

	/** every tick of either series; a side missing at a tick is interpolated from its neighbours */
	public <T2, T3> TimeSeries<T3> fullJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func, Interpolator<T> interpolator1, Interpolator<T2> interpolator2) {
		return transform(other, JoinTransformers.fullJoin(func, interpolator1, interpolator2));
	}

	public <T2, T3> TimeSeries<T3> fullJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func) {
		return fullJoin(other, func, GenericInterpolators.nullify(), GenericInterpolators.nullify());
	}

	/** the ticks of this series; the other's value is interpolated where it has none */
	public <T2, T3> TimeSeries<T3> leftJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func, Interpolator<T2> interpolator2) {
		return transform(other, JoinTransformers.leftJoin(func, interpolator2, false));
	}

	public <T2, T3> TimeSeries<T3> leftJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func) {
		return leftJoin(other, func, GenericInterpolators.nullify());
	}

	/** the ticks of this series that the other series lacks, with the other's value interpolated */
	public <T2, T3> TimeSeries<T3> leftOuterJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func, Interpolator<T2> interpolator2) {
		return transform(other, JoinTransformers.leftJoin(func, interpolator2, true));
	}

	public <T2, T3> TimeSeries<T3> leftOuterJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func) {
		return leftOuterJoin(other, func, GenericInterpolators.nullify());
	}

	/** the ticks of the other series; this series' value is interpolated where it has none */
	public <T2, T3> TimeSeries<T3> rightJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func, Interpolator<T> interpolator1) {
		return transform(other, JoinTransformers.rightJoin(func, interpolator1, false));
	}

	public <T2, T3> TimeSeries<T3> rightJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func) {
		return rightJoin(other, func, GenericInterpolators.nullify());
	}

	/** the ticks of the other series that this series lacks, with this series' value interpolated */
	public <T2, T3> TimeSeries<T3> rightOuterJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func, Interpolator<T> interpolator1) {
		return transform(other, JoinTransformers.rightJoin(func, interpolator1, true));
	}

	public <T2, T3> TimeSeries<T3> rightOuterJoin(TimeSeries<T2> other, BinaryMapFunction<T, T2, T3> func) {
		return rightOuterJoin(other, func, GenericInterpolators.nullify());
	}

	/**
	 * Joins by position: the i-th observations of this series and of the others (in order) are
	 * folded into one value, starting from init, at the tick of this series' i-th observation.
	 */
	public <T2> TimeSeries<T2> indexJoin(List<TimeSeries<T>> others, T2 init, BinaryMapFunction<T2, T, T2> func) {
		return transform(others, JoinTransformers.indexJoin(init, func));
	}

	// ---------------------------------------------------------------------------------------
	// transforms local to the series
	// ---------------------------------------------------------------------------------------

	/** keeps the observations of a computed collection that fall in the requested range */
	static <T> ObservationCollection<T> clip(ObservationCollection<T> observations, long from, long to, boolean snap) {
		if (snap) {
			from = TimeSeriesReader.getFloor(observations, from);
			to = TimeSeriesReader.getCeiling(observations, to);
		}
		return observations.subSet(from, true, to, true);
	}

	static class LagTransform<T> extends UnaryTransform<T, T> {
		private static final long serialVersionUID = 2386640284950829961L;
		private final long offset;

		LagTransform(long offset) {
			this.offset = offset;
		}

		@Override
		public ObservationCollection<T> evaluate(long from, long to, boolean snap) {
			TSBuilder<T> builder = Observations.newBuilder();
			timeSeries.materialize(from - offset, to - offset, snap)
					.forEach(o -> builder.add(o.getTimeTick() + offset, o.getValue()));
			return builder.result();
		}
	}

	static class ShiftTransform<T> extends UnaryTransform<T, T> {
		private static final long serialVersionUID = -5468370281364617006L;
		private final int amount;
		private final T placeholder;

		ShiftTransform(int amount, T placeholder) {
			this.amount = amount;
			this.placeholder = placeholder;
		}

		@Override
		public ObservationCollection<T> evaluate(long from, long to, boolean snap) {
			List<Observation<T>> all = timeSeries.materialize().toList();
			TSBuilder<T> builder = Observations.newBuilder(all.size());
			for (int i = 0; i < all.size(); i++) {
				int source = i - amount;
				T value = source >= 0 && source < all.size() ? all.get(source).getValue() : placeholder;
				builder.add(all.get(i).getTimeTick(), value);
			}
			return clip(builder.result(), from, to, snap);
		}
	}

	static class TRSTransform<T> extends UnaryTransform<T, T> {
		private static final long serialVersionUID = 4190532713651399418L;
		private final TRS oldTrs;
		private final TRS newTrs;

		TRSTransform(TRS oldTrs, TRS newTrs) {
			this.oldTrs = oldTrs;
			this.newTrs = newTrs;
		}

		@Override
		public ObservationCollection<T> evaluate(long from, long to, boolean snap) {
			if (oldTrs == null || newTrs == null || oldTrs.equals(newTrs)) {
				return timeSeries.materialize(from, to, snap);
			}
			long oldFrom = oldTrs.toIndex(newTrs.toLongLower(from));
			long oldTo = oldTrs.toIndex(newTrs.toLongLower(to + 1) - 1);
			TSBuilder<T> builder = Observations.newBuilder();
			timeSeries.materialize(oldFrom, oldTo, snap)
					.forEach(o -> builder.add(newTrs.toIndex(oldTrs.toLongLower(o.getTimeTick())), o.getValue()));
			return builder.result();
		}
	}

	static class FillNATransform<T> extends UnaryTransform<T, T> {
		private static final long serialVersionUID = -1410749300651498271L;
		private final Interpolator<T> interpolator;
		private final T missingValue;

		FillNATransform(Interpolator<T> interpolator, T missingValue) {
			this.interpolator = interpolator;
			this.missingValue = missingValue;
		}

		private boolean isMissing(T value) {
			return value == null || Objects.equals(value, missingValue)
					|| (missingValue instanceof Double && value instanceof Double && ((Double) value).isNaN());
		}

		@Override
		public ObservationCollection<T> evaluate(long from, long to, boolean snap) {
			BoundTimeSeries<T> range = timeSeries.materialize(from, to, snap);
			if (range.stream().noneMatch(o -> isMissing(o.getValue()))) {
				return range;
			}
			// history and future come from the present values of the whole series
			List<Observation<T>> present = timeSeries.materialize().stream()
					.filter(o -> !isMissing(o.getValue())).collect(Collectors.toList());
			ObservationCollection<T> known = new MutableObservationCollection<>(present, true, null);
			TSBuilder<T> builder = Observations.newBuilder(range.size());
			for (Observation<T> o : range) {
				if (!isMissing(o.getValue())) {
					builder.add(o);
				} else {
					builder.add(o.getTimeTick(), interpolator.interpolate(
							unnamed.TimeSeriesUtils.takeBefore(interpolator.getHistorySize(), o.getTimeTick(), known),
							unnamed.TimeSeriesUtils.takeAfter(interpolator.getFutureSize(), o.getTimeTick(), known),
							o.getTimeTick()));
				}
			}
			return builder.result();
		}
	}

	static class ResampleTransform<T> extends UnaryTransform<T, T> {
		private static final long serialVersionUID = 8003620335766385263L;
		private final long period;
		private final Interpolator<T> interpolator;

		ResampleTransform(long period, Interpolator<T> interpolator) {
			this.period = period;
			this.interpolator = interpolator;
		}

		@Override
		public ObservationCollection<T> evaluate(long from, long to, boolean snap) {
			BoundTimeSeries<T> all = timeSeries.materialize();
			TSBuilder<T> builder = Observations.newBuilder();
			if (all.isEmpty()) {
				return builder.result();
			}
			// the grid runs from the first tick of the series to the end of its range, which a
			// reader may put past its last observation
			long anchor = all.first().getTimeTick();
			long lastTick = all.getUpperBound();
			long k = Math.floorDiv(Math.max(from, anchor) - anchor + period - 1, period);
			long kEnd = Math.floorDiv(Math.min(to, lastTick) - anchor, period);
			// snapping adds the grid tick before from and the one after to
			if (snap && anchor + k * period > from && k > 0) k--;
			if (snap && anchor + kEnd * period < to && anchor + (kEnd + 1) * period <= lastTick) kEnd++;
			long end = anchor + kEnd * period;
			for (long tick = anchor + k * period; tick <= end; tick += period) {
				if (all.contains(tick)) {
					builder.add(tick, all.ceiling(tick).getValue());
				} else {
					builder.add(tick, interpolator.interpolate(
							unnamed.TimeSeriesUtils.takeBefore(interpolator.getHistorySize(), tick, all),
							unnamed.TimeSeriesUtils.takeAfter(interpolator.getFutureSize(), tick, all),
							tick));
				}
			}
			return builder.result();
		}
	}
}
