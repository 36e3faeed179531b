/*
 * BoundTimeSeries is an immutable, in-memory set of observations with explicit lower and upper
 * time-tick bounds and an optional annotation map that may be null. Almost every operation wraps
 * the held observations with TimeSeries.fromObservations(observations, false), delegates to the
 * TimeSeries method of the same name, and rewraps the result with this series' bounds and
 * annotations. Segmenting operations rewrap into BoundSegmentTimeSeries instead. Joins go through
 * combineWith, which merges both annotation maps and widens the bounds to cover both inputs. The
 * transform overloads that take a rename map clone the transform, bind the clone to the series and
 * hand it renamed annotations.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.core_transforms.general.Stats;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesWriter;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.NaryReducer;
import com.ibm.research.time_series.core.transform.NaryTransform;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.AnnotationSet;
import com.ibm.research.time_series.core.utils.ImmutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.SimpleAnnotationSet;
import com.ibm.research.time_series.core.utils.TRS;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * BoundTimeSeries is an immutable collection of observations that has a lower and upper bound built into it.
 *
 * @param <T> the value type
 */
public class BoundTimeSeries<T> extends ImmutableObservationCollection<T> implements AnnotationSet {
	private static final long serialVersionUID = 7015767571026843751L;
	/**
	 * Set only in the constructors; derived series copy these values rather than recompute them
	 * from the ticks they actually hold.
	 */
	private long lowerBound;
	private long upperBound;
	/**
	 * Null whenever a constructor without an annotation map is used; the same map instance is
	 * handed on by reference to most derived series.
	 */
	private final Map<String, Serializable> annotations;
	

	/**
	 * Bounds are taken from the first and last observed ticks, and the series starts with no
	 * annotations.
	 */
	public BoundTimeSeries(ObservationCollection<T> baseCollection) {
		super(baseCollection);
		// An empty collection gets lowerBound 1 and upperBound 0, so the bound range is empty
		// (lower greater than upper).
		this.lowerBound = baseCollection.isEmpty()? 1 : baseCollection.first().getTimeTick();
		this.upperBound = baseCollection.isEmpty()? 0 : baseCollection.last().getTimeTick();
		this.annotations = null;
	}
	
	public BoundTimeSeries(TimeSeries<T> baseTimeSeries, long lowerBound, long upperBound, Map<String, Serializable> annotations) {
		// The base series is materialized between the given bounds, so the held observations are a
		// snapshot of that range.
		super(baseTimeSeries.materialize(lowerBound, upperBound));
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.annotations = annotations;
	}
	
	public BoundTimeSeries(ObservationCollection<T> baseCollection, long lowerBound, long upperBound) {
		super(baseCollection);
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.annotations = null;
	}
	
	public BoundTimeSeries(ObservationCollection<T> baseCollection, long lowerBound, long upperBound, Map<String, Serializable> annotations) {
		super(baseCollection);
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.annotations = annotations;
	}
	
	@Override
	public BoundTimeSeries<T> headSet(long toTick, boolean inclusive) {
		ObservationCollection<T> set = super.headSet(toTick, inclusive);
		return new BoundTimeSeries<T>(set);
	}

	@Override
	public BoundTimeSeries<T> tailSet(long fromTick, boolean inclusive) {
		ObservationCollection<T> set = super.tailSet(fromTick, inclusive);
		return new BoundTimeSeries<T>(set);
	}
	
	@Override
	public BoundTimeSeries<T> subSet(long fromTick, boolean fromInclusive, long toTick, boolean toInclusive) {
		ObservationCollection<T> set = super.subSet(fromTick, fromInclusive, toTick, toInclusive);
		return new BoundTimeSeries<T>(set);
	}
	
	public Map<String, Serializable> getAnnotations() {
		return this.annotations;
	}

	public long getLowerBound() {
		return lowerBound;
	}

	public long getUpperBound() {
		return upperBound;
	}
	
	@Override
	public boolean annotationsExist() {
		// False both for a null map and for an empty one.
		return !(annotations == null) && !(annotations.size() == 0);
	}
	
	@Override
	public <ANNOTATIONTYPE extends Serializable> ANNOTATIONTYPE getAnnotation(String annotation) {
		// With a map present, a missing key yields null; only a null map throws, unlike
		// getAnnotationOrDefault, which falls back to the default in both cases.
		if (annotations != null)
			return (ANNOTATIONTYPE) annotations.get(annotation);
		throw new TSRuntimeException("no annotations exist for this Segment");  
	}

	@Override
	public <T2 extends Serializable> T2 getAnnotationOrDefault(String annotation, T2 defaultValue) {
		if (annotations == null || !annotations.containsKey(annotation))
			return defaultValue;
		return (T2) annotations.get(annotation);
	}
	
	@Override
	public Set<String> getAnnotationKeys() {
		// Returns the map's own key set when annotations exist, otherwise a new empty HashSet.
		if (annotationsExist()) {
			return annotations.keySet();
		}
		return new HashSet<String>();
	}

	/**
	 * Returns a new series; this one is unchanged. Existing annotations are copied first, so a
	 * reducer whose key is already present overwrites the old value, and later entries in the
	 * argument map win over earlier ones only if keys repeat.
	 */
	public <T2 extends Serializable> BoundTimeSeries<T> addAnnotations(Map<String, UnaryReducer<T, T2>> annotations) {
		Map<String, Serializable> result = new HashMap<String, Serializable>();
		if (this.annotations != null) {
			result.putAll(this.annotations);
		}
		for (final Map.Entry<String, UnaryReducer<T, T2>> entry: annotations.entrySet()) {
			// Each reducer sees the whole held observation set as one Segment.
			T2 annVal = entry.getValue().reduceSegment(Segment.fromSeries(observations));
			result.put(entry.getKey(), annVal);
		}

		// Force a copy of the observations for the annotated result.
		BoundTimeSeries<T> ts = new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).map(p -> p).materialize(), this.lowerBound, this.upperBound, result);
		return ts;
	}

	public <T2 extends Serializable> BoundTimeSeries<T> addAnnotation(String annotation, UnaryReducer<T,T2> function) {
		// A one-entry map lets the single-annotation case reuse addAnnotations.
		Map<String, UnaryReducer<T,T2>> temp = new HashMap<String, UnaryReducer<T,T2>>(1);
		temp.put(annotation, function);
		return addAnnotations(temp);
	}

	/**
	 * Adapts a function written against a series into a UnaryReducer so it can go through the same
	 * addAnnotations path.
	 */
	public <T2 extends Serializable> BoundTimeSeries<T> addAnnotation(String annotation, UnaryMapFunction<BoundTimeSeries<T>,T2> function) {
		return addAnnotation(annotation, new UnaryReducer<T, T2>() {
			// the segment is handed to the function unchecked
			@SuppressWarnings("unchecked")
			@Override
			public T2 reduceSegment(Segment<T> sequence) {
				return (T2) ((UnaryMapFunction) function).evaluate(sequence);
			}
		});
	}
	
	/**
	 * Writing, describing, reducing and printing all work on a TimeSeries view of the held
	 * observations; the bounds and annotations play no part in them.
	 */
	public TimeSeriesWriter<T> write() {
		return TimeSeries.fromObservations(observations, false).write();
	}
	
	public Stats<T> describe() { return TimeSeries.fromObservations(observations, false).describe(); }
	
	/**
	 * The reduce overloads differ only in the reducer type and in how many other series are passed
	 * along.
	 */
	public <T2> T2 reduce(UnaryMapFunction<BoundTimeSeries<T>,T2> reducer) { return TimeSeries.fromObservations(observations, false).reduce(reducer); }
	
	public <T2> T2 reduce(UnaryReducer<T, T2> reducer) {return TimeSeries.fromObservations(observations, false).reduce(reducer); }

	public <T2,T3> T3 reduce(TimeSeries<T2> other, BinaryReducer<T,T2,T3> reducer) {
		return TimeSeries.fromObservations(observations, false).reduce(other, reducer);
	}
	
	public <T2> T2 reduce(List<TimeSeries<T>> others, NaryReducer<T,T2> reducer) {
		return TimeSeries.fromObservations(observations, false).reduce(others, reducer);
	}

	public void print() { TimeSeries.fromObservations(observations, false).print(); }
	
	public void print(boolean indicesAsTime, boolean valueAsPlot) { TimeSeries.fromObservations(observations, false).print(indicesAsTime, valueAsPlot);  }

	

	@Override
	public String toString() {
		return TimeSeries.fromObservations(observations, false).toString();
	}
	
	@SuppressWarnings("unchecked")
	public BoundTimeSeries<Prediction<T>> forecast(int amount, ObservationForecastingModel<T> model, double alpha) {
		ObservationCollection<Prediction<T>> res = TimeSeries.fromObservations(observations, false).forecast(amount, model, alpha);
		return new BoundTimeSeries<Prediction<T>>(res, res.first().getTimeTick(), res.last().getTimeTick(), annotations);
	}
	
	@SuppressWarnings("unchecked")
	public BoundTimeSeries<Prediction<T>> forecast(int amount, ObservationForecastingModel<T> model) {
		ObservationCollection<Prediction<T>> res = TimeSeries.fromObservations(observations, false).forecast(amount, model);
		return new BoundTimeSeries<Prediction<T>>(res, res.first().getTimeTick(), res.last().getTimeTick(), annotations);
	}

	// Transformation methods bind the result to this series' bounds on return
	
	@SuppressWarnings("unchecked") // we unsafely recast transforms operation to the valueType.
	public <T2> BoundTimeSeries<T2> transform(final UnaryTransform<T, T2> transform) {
		// The result keeps this series' bounds and annotations whatever ticks the transform
		// produces; the bounds are also passed to materialize in the TimeSeries constructor.
		return new BoundTimeSeries<T2>(
				TimeSeries.fromObservations(observations, false).transform(transform),
				this.lowerBound,
				this.upperBound,
				annotations);
	}
	
	@SuppressWarnings("unchecked") // we unsafely recast transforms operation to the valueType.
	public <T2> BoundTimeSeries<T2> transform(final UnaryTransform<T, T2> transform, final Map<String, String> map) {
		// process transformFunc
		UnaryTransform<T, T2> t = null;
		try {
			// The transform is cloned so that binding it to this series below leaves the caller's
			// instance unbound and reusable.
			t = (UnaryTransform<T, T2>) transform.clone();
		} catch (CloneNotSupportedException e) {
			// If cloning fails, t stays null and the setOperationOn call that follows throws a
			// NullPointerException.
			e.printStackTrace();
		}
		TimeSeries<T> ts = TimeSeries.fromObservations(observations, false);
		t.setOperationOn(ts);
		
		// process annotations (if any )
		Map<String, Serializable> newann = map.entrySet().stream().map(entry -> new AbstractMap.SimpleEntry<String, Serializable>(entry.getValue(), getAnnotation(entry.getKey())))
		.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));

		// Only the transform receives the renamed map; the returned series below still carries the
		// original annotations.
		t.setAnnotations(newann);

		UDerivedTimeSeries<T2> ts1 = new UDerivedTimeSeries<T2>(t);
		// The derived series does not otherwise know the source's time reference system, so it is
		// copied from the wrapping view.
		ts1.trs = ts.trs; // carry over the TRS

		return new BoundTimeSeries<T2>(ts1, lowerBound,	upperBound,	annotations);
	}
	
	@SuppressWarnings("unchecked") // we unsafely recast transforms operation to the valueType.
	public <T2,T3> BoundTimeSeries<T3> transform(final BoundTimeSeries<T2> other, final BinaryTransform<T,T2,T3> transform) {
		// process transformFunc
		BinaryTransform<T,T2,T3> t = null;
		try {
			t = (BinaryTransform<T,T2,T3>) transform.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		TimeSeries<T> ts = TimeSeries.fromObservations(this.observations, false);
		t.setOperationOn(ts, TimeSeries.fromObservations(other, false));

		// process annotations (if any)
		Map<String, Serializable> anns = null;
		// Annotations stay null when neither side has any. Otherwise other's entries override this
		// series' on equal keys: {a:1} merged with {a:2, b:3} gives {a:2, b:3}.
		if (this.annotationsExist() || other.annotationsExist()) {
			anns = annotations==null? new HashMap<>() : new HashMap<>(annotations);
			if (other.annotations != null) {
				anns.putAll(other.annotations);
			}
		}
		t.setAnnotations(anns);

	
		BDerivedTimeSeries<T,T2,T3> ts2 = new BDerivedTimeSeries<T, T2, T3>(t);
		ts2.trs = ts.trs; // carry over the TRS

		return new BoundTimeSeries<T3>(ts2, this.lowerBound, this.upperBound, anns);
	}
	
	@SuppressWarnings("unchecked") // we unsafely recast transforms operation to the valueType.
	public <T2,T3> BoundTimeSeries<T3> transform(final BoundTimeSeries<T2> other, final BinaryTransform<T,T2,T3> transform, final Map<String, String> map) {
		// process transformFunc
		BinaryTransform<T,T2,T3> t = null;
		try {
			t = (BinaryTransform<T,T2,T3>) transform.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		TimeSeries<T> ts = TimeSeries.fromObservations(observations, false);
		t.setOperationOn(ts, TimeSeries.fromObservations(other, false));

		// process annotations (if any)
		Map<String, Serializable> anns = null;
		if (this.annotationsExist() || other.annotationsExist()) {
			anns = annotations==null? new HashMap<>() : new HashMap<>(annotations);
			if (other.annotations != null) {
				anns.putAll(other.annotations);
			}
		}
		
		// anns is reassigned above, so it is not effectively final and cannot be captured by the
		// lambda directly; this copy can.
		final Map<String, Serializable> finalAnns = anns;
		// If neither series has annotations, finalAnns is null and any entry in the map throws
		// here; an empty map yields an empty renamed map.
		Map<String, Serializable> newAnns = map.entrySet().stream().map(entry -> new AbstractMap.SimpleEntry<String, Serializable>(entry.getValue(), finalAnns.get(entry.getKey())))
		.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));

		t.setAnnotations(newAnns);

		BDerivedTimeSeries<T,T2,T3> ts2 = new BDerivedTimeSeries<T, T2, T3>(t);
		ts2.trs = ts.trs; // carry over the TRS

		// As in the single-series overload, the result carries the merged, unrenamed annotations.
		return new BoundTimeSeries<T3>(ts2, this.lowerBound, this.upperBound, anns);
	}
	
	

	public <T2> BoundTimeSeries<T2> transform(List<BoundTimeSeries<T>> others, NaryTransform<T,T2> transform) {
		// Each of the other series is wrapped the same way as this one before the n-ary transform
		// runs.
		return new BoundTimeSeries<T2>(TimeSeries.fromObservations(observations, false).transform(others.stream().map(ts -> TimeSeries.fromObservations(ts, false)).collect(Collectors.toList()),transform), lowerBound, upperBound, annotations);
	}
	
	public BoundTimeSeries<T> lag(long offset) {
		// The bounds are kept as they are even though lag moves the observation ticks.
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).lag(offset), lowerBound, upperBound, annotations);
	}
	
	public BoundTimeSeries<T> shift(int amount, T placeholderValue) {
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).shift(amount, placeholderValue), lowerBound, upperBound, annotations);
	}
	
	public BoundTimeSeries<T> fillna(Interpolator<T> interpolator, T placeholderValue) {
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).fillna(interpolator, placeholderValue), lowerBound, upperBound, annotations);
	}
	
	public BoundTimeSeries<T> fillna(Interpolator<T> interpolator) {
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).fillna(interpolator), lowerBound, upperBound, annotations);
	}
	
	public BoundTimeSeries<T> fillna(T placeholderValue) {
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).fillna(placeholderValue), lowerBound, upperBound, annotations);
	}
	
	public BoundTimeSeries<T> resample(long period, T placeholderValue) {
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).resample(period, placeholderValue), lowerBound, upperBound, annotations);
	}
	
	public BoundTimeSeries<T> resample(long period, Interpolator<T> interpolator) {
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).resample(period, interpolator), lowerBound, upperBound, annotations);
	}
	
	public BoundTimeSeries<T> filter(FilterFunction<T> predicate) {
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false).filter(predicate), lowerBound, upperBound, annotations);
	}
	
	@SuppressWarnings("unchecked") // we unsafely recast transforms operation to the valueType.
	public BoundSegmentTimeSeries<T> toSegments(final UnaryTransform<T, Segment<T>> transform, final Map<String, String> map) {
		// process transformFunc
		UnaryTransform<T, Segment<T>> t = null;
		try {
			t = (UnaryTransform<T, Segment<T>>) transform.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		TimeSeries<T> ts = TimeSeries.fromObservations(observations, false);
		t.setOperationOn(ts);

		// process annotations (if any)
		Map<String, Serializable> newann = map.entrySet().stream().map(entry -> new AbstractMap.SimpleEntry<String, Serializable>(entry.getValue(), getAnnotation(entry.getKey())))
		.collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue()));

		t.setAnnotations(newann);

		UDerivedTimeSeries<Segment<T>> ts1 = new UDerivedTimeSeries<Segment<T>>(t);
		ts1.trs = ts.trs; // carry over the TRS

		// The renamed annotations become the result's annotations.
		return new BoundSegmentTimeSeries<T>(ts1, lowerBound,	upperBound,	newann);	}

	public BoundSegmentTimeSeries<T> toSegments(UnaryTransform<T,Segment<T>> marker) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).toSegments(marker), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segment(long window, long stride, boolean partial) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segment(window, stride, partial), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segment(long window, long stride) {
		// Defaults to full windows only (enforced size).
		return segment(window, stride, true);
	}
	
	public BoundSegmentTimeSeries<T> segment(long window) {
		// Defaults to a stride of 1 observation, with full windows only.
		return segment(window, 1L);
	}
	
	/**
	 * Defaults to no padding, with each window stamped at its start.
	 */
	public BoundSegmentTimeSeries<T> segmentByTime(long window, long stride) { return segmentByTime(window, stride, Padding.NONE, ResultingTimeStamp.START_OF_WINDOW); }
	
	public BoundSegmentTimeSeries<T> segmentByTime(long window, long stride, Padding padding) { return segmentByTime(window, stride, padding, ResultingTimeStamp.START_OF_WINDOW); }
	
	public BoundSegmentTimeSeries<T> segmentByTime(long window, long stride, Padding padding, ResultingTimeStamp resultingTimeStamp) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByTime(window, stride, padding, resultingTimeStamp), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByAnchor(FilterFunction<T> predicate, long windowBack, long windowForward) {
		// Double.NaN is passed as the percent for the overload without one.
		return segmentByAnchor(predicate, windowBack, windowForward, Double.NaN);
	}
	
	public BoundSegmentTimeSeries<T> segmentByAnchor(FilterFunction<T> predicate, long windowBack, long windowForward, final double percent) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByAnchor(predicate, windowBack, windowForward, percent), lowerBound, upperBound, annotations);
	}	
	
	public BoundSegmentTimeSeries<T> segmentByChangePoint(BinaryMapFunction<T,T,Boolean> predicate) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByChangePoint(predicate), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByChangePoint() {
		// Default change point: a new segment starts wherever two neighbouring values differ by
		// Objects.equals, so null values are compared too.
		return segmentByChangePoint((a,b) -> (!Objects.equals(a, b)));
	}
	
	/**
	 * All the segmentByMarker overloads pass their arguments straight to the TimeSeries method of
	 * the same name and keep this series' bounds and annotations.
	 */
	public BoundSegmentTimeSeries<T> segmentByMarker(UnaryTransform<T,Segment<T>> identityTransform, FilterFunction<Segment<T>> filter, boolean markAfterMarker, boolean leftsubset) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(identityTransform, filter, markAfterMarker, leftsubset), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByMarker(UnaryTransform<T,Segment<T>> identityTransform, FilterFunction<Segment<T>> filter) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(identityTransform, filter), lowerBound, upperBound, annotations);
	}
		
	public BoundSegmentTimeSeries<T> segmentByMarker(UnaryTransform<T,Segment<T>> identityTransform, FilterFunction<Segment<T>> filter1, FilterFunction<Segment<T>> filter2, boolean markA1, boolean markB1, boolean markA2, boolean markB2) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(identityTransform, filter1, filter2, markA1, markB1, markA2, markB2), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByMarker(UnaryTransform<T,Segment<T>> identityTransform, FilterFunction<Segment<T>> filter1, FilterFunction<Segment<T>> filter2) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(identityTransform, filter1, filter2), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(predicate), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate, boolean markAfterMarker, boolean leftsubset) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(predicate, markAfterMarker, leftsubset), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate, boolean markA, boolean markB, boolean leftSubset) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(predicate, markA, markB, leftSubset), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate1, FilterFunction<T> predicate2, boolean markA1, boolean markB1, boolean markA2, boolean markB2) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(predicate1, predicate2, markA1, markB1, markA2, markB2), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate1, FilterFunction<T> predicate2, boolean markA, boolean markB) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(predicate1, predicate2, markA, markB), lowerBound, upperBound, annotations);
	}
	
	public BoundSegmentTimeSeries<T> segmentByMarker(FilterFunction<T> predicate1, FilterFunction<T> predicate2) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentByMarker(predicate1, predicate2), lowerBound, upperBound, annotations);
	}
	
	public <K> BoundSegmentTimeSeries<T> segmentBy(UnaryMapFunction<Observation<T>,K> groupByKey) {
		return new BoundSegmentTimeSeries<T>(TimeSeries.fromObservations(observations, false).segmentBy(groupByKey), lowerBound, upperBound, annotations);
	}
	
	public <K> BoundMultiTimeSeries<K,T> groupBy(UnaryMapFunction<Observation<T>,K> groupByKey) {
		// Each segment's key is found by evaluating groupByKey on the segment's first observation,
		// and flatten uses that key to build the multi-series.
		return segmentBy(groupByKey).flatten(segs -> groupByKey.evaluate(segs.first()));
	}

	// the TRS of the underlying observations
	@Override
	public TRS getTRS() {
		return this.observations.getTRS();
	}
	
	public BoundTimeSeries<T> withTRS(TRS trs) {
		// Only the time reference system changes; the bounds are kept as they are, not converted.
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(this.observations, false).withTRS(trs), this.lowerBound, this.upperBound, this.annotations);
	}

	public <T2> BoundTimeSeries<T2> map(UnaryMapFunction<T, T2> func) {
		return new BoundTimeSeries<T2>(TimeSeries.fromObservations(observations, false).map(func), this.lowerBound, this.upperBound, annotations);
	}
	
	public <T2> BoundTimeSeries<T2> mapObservation(UnaryMapFunction<Observation<T>, Observation<T2>> func) {
		return new BoundTimeSeries<T2>(TimeSeries.fromObservations(observations, false).mapObservation(func), this.lowerBound, this.upperBound, annotations);
	}
	
	public <T2> BoundTimeSeries<T2> mapWithAnnotation(BinaryMapFunction<T, AnnotationSet, T2> func) {
		// A new SimpleAnnotationSet is built from this series' map for each observation, and the
		// map may be null.
		return new BoundTimeSeries<>(TimeSeries.fromObservations(observations, false).map(p -> func.evaluate(p, new SimpleAnnotationSet(this.annotations))), this.lowerBound, this.upperBound, annotations);
	}
	
	/**
	 * The index argument is passed straight to the delegated mapWithIndex.
	 */
	public <T2> BoundTimeSeries<T2> mapWithIndex(BinaryMapFunction<Integer, T,T2> func) {
		return new BoundTimeSeries<T2>(TimeSeries.fromObservations(observations, false).mapWithIndex(func), this.lowerBound, this.upperBound, annotations);
	}
	
	public <T2> BoundTimeSeries<T2> flatMap(UnaryMapFunction<T, Iterable<T2>> func) {
		return new BoundTimeSeries<T2>(TimeSeries.fromObservations(observations, false).flatMap(func), this.lowerBound, this.upperBound, annotations);
	}
	
	public <T2> BoundTimeSeries<T2> flatMapObservation(UnaryMapFunction<Observation<T>, Iterable<Observation<T2>>> func) {
		return new BoundTimeSeries<T2>(TimeSeries.fromObservations(observations, false).flatMapObservation(func),this.lowerBound, this.upperBound, annotations);
	}
	
	/**
	 * Shared by every join method. The join runs on TimeSeries views of both sides, annotations
	 * merge with other's entries winning on equal keys, and the bounds widen to the union of both
	 * ranges.
	 */
	private <T2,T3> BoundTimeSeries<T3> combineWith(final BoundTimeSeries<T2> other, final BinaryMapFunction<TimeSeries<T>, TimeSeries<T2>, TimeSeries<T3>> joinFunc) {
		TimeSeries<T3> res = joinFunc.evaluate(TimeSeries.fromObservations(observations, false), TimeSeries.fromObservations(other, false));
		Map<String,Serializable> newann = null;
		if (this.annotationsExist() || other.annotationsExist()) {
			newann = annotations==null? new HashMap<>() : new HashMap<>(annotations);
			if (other.annotations != null) {
				newann.putAll(other.annotations);
			}
		}
		
		// For example, bounds [10,20] and [15,30] give [10,30]. An empty series built by the
		// one-argument constructor has bounds (1,0), so joining it with [10,20] gives [1,20].
		long newLB = Math.min(lowerBound, other.lowerBound);
		long newUB = Math.max(upperBound, other.upperBound);
		return new BoundTimeSeries<T3>(res, newLB, newUB, newann);
	}
	
	/**
	 * Each join differs only in the TimeSeries join it calls; the optional interpolators are
	 * passed through unchanged.
	 */
	public <T2,T3> BoundTimeSeries<T3> innerJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T,T2,T3> func) {
		return combineWith(other, (s1,s2)->s1.innerJoin(s2, func));
	}

	public <T2, T3> BoundTimeSeries<T3> fullJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func) {
		return combineWith(other, (s1,s2)->s1.fullJoin(s2, func));
	}

	public <T2, T3> BoundTimeSeries<T3> fullJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func, Interpolator<T> interpolator1, Interpolator<T2> interpolator2) {
		return combineWith(other, (s1,s2)->s1.fullJoin(s2, func, interpolator1, interpolator2));
	}
	
	public <T2, T3> BoundTimeSeries<T3> leftJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func) {
		return combineWith(other, (s1,s2)->s1.leftJoin(s2, func));
	}
	
	public <T2, T3> BoundTimeSeries<T3> leftJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func, Interpolator<T2> interpolator2) {
		return combineWith(other, (s1,s2)->s1.leftJoin(s2, func, interpolator2));
	}
	
	public <T2, T3> BoundTimeSeries<T3> rightJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func) {
		return combineWith(other, (s1,s2)->s1.rightJoin(s2, func));
	}
	
	public <T2, T3> BoundTimeSeries<T3> rightJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func, Interpolator<T> interpolator1) {
		return combineWith(other, (s1,s2)->s1.rightJoin(s2, func, interpolator1));
	}
	
	public <T2, T3> BoundTimeSeries<T3> leftOuterJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func) {
		return combineWith(other, (s1,s2)->s1.leftOuterJoin(s2, func));
	}

	public <T2, T3> BoundTimeSeries<T3> leftOuterJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func, Interpolator<T2> interpolator2) {
		return combineWith(other, (s1,s2)->s1.leftOuterJoin(s2, func, interpolator2));
	}
	
	public <T2, T3> BoundTimeSeries<T3> rightOuterJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func) {
		return combineWith(other, (s1,s2)->s1.rightOuterJoin(s2, func));
	}
	
	public <T2, T3> BoundTimeSeries<T3> rightOuterJoin(BoundTimeSeries<T2> other,  BinaryMapFunction<T, T2, T3> func, Interpolator<T> interpolator1) {
		return combineWith(other, (s1,s2)->s1.rightOuterJoin(s2, func, interpolator1));
	}

}
