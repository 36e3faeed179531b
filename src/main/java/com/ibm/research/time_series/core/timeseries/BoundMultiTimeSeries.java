/*
 * Holds a set of bound time series keyed by K and applies series operations to each of them,
 * returning a new keyed collection rather than changing this one. Most operations go through
 * applySeriesFunction, which runs a per-series function over a parallel stream of the entries and
 * gathers the results into a fresh map under the same keys. Join methods either pair each series
 * with one shared series or, through combineMatchingSeries, pair series from two collections that
 * share a key. Aggregation methods turn the collection into a single value, a single series, or a
 * map from key to reduced value. The overridden Map methods read and write the wrapped map held in
 * boundTimeSeriesMap.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.core_transforms.map.MapTransformers;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.functions.NaryMapFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.NaryTransform;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.AnnotationSet;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A HashMap subtype whose overridden Map methods delegate to the wrapped map, so those reads and
 * writes go to the map given to the constructor.
 */
public class BoundMultiTimeSeries<K, T> extends HashMap<K, BoundTimeSeries<T>> {
	
	/**
	 * The map that every operation in this class reads from; the constructor stores the caller's
	 * map itself here, so later changes made through the caller's reference are seen by this
	 * object, and puts made through this object reach that map.
	 */
	protected Map<K, BoundTimeSeries<T>> boundTimeSeriesMap;
	
	/**
	 * The entries are also copied into the inherited HashMap storage by super, but the overridden
	 * methods below never consult that copy; they use boundTimeSeriesMap.
	 */
	public BoundMultiTimeSeries(Map<K, BoundTimeSeries<T>> boundTimeSeriesMap) {
		super(boundTimeSeriesMap);
		this.boundTimeSeriesMap = boundTimeSeriesMap;
	}
	
    /**
     * Converts each bound series with toTimeSeries on a parallel stream and keys the results by
     * the same K; Collectors.toMap throws a NullPointerException if a conversion yields null.
     */
    public MultiTimeSeries<K, T> toMultiTimeSeries() {
    	return new MultiTimeSeries<>(
    			boundTimeSeriesMap.entrySet().parallelStream()
    				.map(entry -> new Pair<>(entry.getKey(), entry.getValue().toTimeSeries()))
    				.collect(Collectors.toMap(pair -> pair.left, pair -> pair.right)));
    }
    
    /**
     * Text comes from the MultiTimeSeries built by toMultiTimeSeries, so each call converts every
     * series again.
     */
    public String toString() {
    	return this.toMultiTimeSeries().toString();
    }

	public int size() {
		return boundTimeSeriesMap.size();
	};

	public boolean isEmpty() {
		return boundTimeSeriesMap.isEmpty();
	};

	public boolean containsKey(Object key) {
		return boundTimeSeriesMap.containsKey(key);
	};

	public boolean containsValue(Object value) {
		return boundTimeSeriesMap.containsValue(value);
	};

	public BoundTimeSeries<T> get(Object key) {
		return boundTimeSeriesMap.get(key);
	};

	public BoundTimeSeries<T> put(K key, BoundTimeSeries<T> value) {
		return boundTimeSeriesMap.put(key, value);
	};

	public BoundTimeSeries<T> remove(Object key) {
		return boundTimeSeriesMap.remove(key);
	};

	public void putAll(Map<? extends K, ? extends BoundTimeSeries<T>> m) {
		boundTimeSeriesMap.putAll(m);
	};

	public void clear() {
		boundTimeSeriesMap.clear();
	};

	public Set<K> keySet() {
		return boundTimeSeriesMap.keySet();
	};

	public Collection<BoundTimeSeries<T>> values() {
		return boundTimeSeriesMap.values();
	};

	public Set<Entry<K, BoundTimeSeries<T>>> entrySet() {
		return boundTimeSeriesMap.entrySet();
	};

	public BoundTimeSeries<T> getOrDefault(Object key, BoundTimeSeries<T> defaultValue) {
		return boundTimeSeriesMap.getOrDefault(key, defaultValue);
	};

	public void forEach(BiConsumer<? super K, ? super BoundTimeSeries<T>> action) {
		boundTimeSeriesMap.forEach(action);
	};

	public void replaceAll(BiFunction<? super K, ? super BoundTimeSeries<T>, ? extends BoundTimeSeries<T>> function) {
		boundTimeSeriesMap.replaceAll(function);
	};

	public BoundTimeSeries<T> putIfAbsent(K key, BoundTimeSeries<T> value) {
		return boundTimeSeriesMap.putIfAbsent(key, value);
	};

	public boolean remove(Object key, Object value) {
		return boundTimeSeriesMap.remove(key, value);
	};

	public boolean replace(K key, BoundTimeSeries<T> oldValue, BoundTimeSeries<T> newValue) {
		return boundTimeSeriesMap.replace(key, oldValue, newValue);
	};

	public BoundTimeSeries<T> replace(K key, BoundTimeSeries<T> value) {
		return boundTimeSeriesMap.replace(key, value);
	};

	public BoundTimeSeries<T> computeIfAbsent(K key, Function<? super K, ? extends BoundTimeSeries<T>> mappingFunction) {
		return boundTimeSeriesMap.computeIfAbsent(key, mappingFunction);
	};

	public BoundTimeSeries<T> computeIfPresent(K key, BiFunction<? super K, ? super BoundTimeSeries<T>, ? extends BoundTimeSeries<T>> remappingFunction) {
		return boundTimeSeriesMap.computeIfPresent(key, remappingFunction);
	};

	public BoundTimeSeries<T> compute(K key, BiFunction<? super K, ? super BoundTimeSeries<T>, ? extends BoundTimeSeries<T>> remappingFunction) {
		return boundTimeSeriesMap.compute(key, remappingFunction);
	};

	public BoundTimeSeries<T> merge(K key, BoundTimeSeries<T> value, BiFunction<? super BoundTimeSeries<T>, ? super BoundTimeSeries<T>, ? extends BoundTimeSeries<T>> remappingFunction) {
		return boundTimeSeriesMap.merge(key, value, remappingFunction);
	};

	/**
	 * Equality and hashCode follow the wrapped map's contents, so an instance equals a plain Map
	 * holding the same entries.
	 */
	public boolean equals(Object o) {
		return boundTimeSeriesMap.equals(o);
	};

	public int hashCode() {
		return boundTimeSeriesMap.hashCode();
	};
	
    /**
     * seriesId must be a key in the map; otherwise get returns null and the getTRS call throws a
     * NullPointerException.
     */
    public TRS getTRS(K seriesId) {
    	return boundTimeSeriesMap.get(seriesId).getTRS();
    }
   
    /**
     * Shared engine for the per-series methods: unary runs once per entry, possibly on several
     * threads at once, so it must tolerate concurrent calls. Keys are kept unchanged, so each
     * input key has one output entry; a null series returned by unary makes Collectors.toMap throw
     * a NullPointerException.
     */
    private <T2> BoundMultiTimeSeries<K, T2> applySeriesFunction(UnaryMapFunction<BoundTimeSeries<T>, BoundTimeSeries<T2>> unary) {
        return new BoundMultiTimeSeries<K, T2>(
                boundTimeSeriesMap.entrySet().parallelStream()
                    .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), unary.evaluate(entry.getValue())))
                    .collect(Collectors.toMap(Entry::getKey, Entry::getValue)));
    }
	

    /**
     * Every series receives the same set of named reducers, so each series is annotated from its
     * own observations.
     */
    public <T2 extends Serializable> BoundMultiTimeSeries<K, T> addAnnotations(Map<String, UnaryReducer<T, T2>> annotations) {
    	return applySeriesFunction(s -> s.addAnnotations(annotations));
    }
    
    public <T2 extends Serializable> BoundMultiTimeSeries<K, T> addAnnotation(String name, UnaryReducer<T, T2> reducer) {
        return applySeriesFunction(s -> s.addAnnotation(name, reducer));
    }
    
    public <T2 extends Serializable> BoundMultiTimeSeries<K, T> addAnnotation(String name, UnaryMapFunction<BoundTimeSeries<T>, T2> mapper) {
    	return applySeriesFunction(s -> s.addAnnotation(name, mapper));
    }

    public <T2> BoundMultiTimeSeries<K, T2> transform(UnaryTransform<T, T2> transform) {
        return applySeriesFunction(s -> s.transform(transform));
    }

    public <T2> BoundMultiTimeSeries<K, T2> transform(UnaryTransform<T, T2> transform, Map<String, String> aliases) {
        return applySeriesFunction(s -> s.transform(transform, aliases));
    }
    
    /**
     * The same other series is joined to each series in this collection; with keys a and b, both
     * a's and b's series are transformed against that one other.
     */
    public <T2, T3> BoundMultiTimeSeries<K, T3> transform(BoundTimeSeries<T2> other, BinaryTransform<T, T2, T3> transform) {
        return applySeriesFunction(s -> s.transform(other, transform));
    }

    /**
     * Every series is combined with the same list of others, with the series from this collection
     * as the first input of the n-ary transform.
     */
    public <T2> BoundMultiTimeSeries<K, T2> transform(List<BoundTimeSeries<T>> others, NaryTransform<T, T2> transform) {
        return applySeriesFunction(s -> s.transform(others, transform));
    }
    
    /** 
     * Applies the binary transform to every ordered pair of series in this one.
     * @param <T2>
     * @param binaryTransform
     * @return a MultiTimeSeries indexed by pair of keys
     */
    public <T2> BoundMultiTimeSeries<Pair<K, K>, T2> pairWiseTransform(BinaryTransform<T, T, T2> binaryTransform) {
        // The outer loop walks the entries sequentially while the inner loop runs in parallel, so
        // each first series is transformed against every second series, itself included; with keys
        // a and b the result holds (a,a), (a,b), (b,a) and (b,b), which is n times n entries.
        Map<Pair<K, K>, BoundTimeSeries<T2>> map = boundTimeSeriesMap.entrySet().stream().flatMap(firstEntry -> {
        	List<Entry<Pair<K, K>, BoundTimeSeries<T2>>> secondEntries = boundTimeSeriesMap.entrySet().parallelStream().map(secondEntry -> {
        		Pair<K,K> keyPair = new Pair<>(firstEntry.getKey(), secondEntry.getKey());
        		BoundTimeSeries<T2> pairTimeSeries = firstEntry.getValue().transform(secondEntry.getValue(), binaryTransform);
        		return new AbstractMap.SimpleEntry<>(keyPair, pairTimeSeries);
        	}).collect(Collectors.toList());
        	return secondEntries.stream();
        }).collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue()));
        
        return new BoundMultiTimeSeries<Pair<K,K>, T2>(map);
    }
    
    /**
     * Every series is lagged or shifted by the same length.
     */
    public BoundMultiTimeSeries<K, T> lag(long length) {
    	return applySeriesFunction(s -> s.lag(length));
    }
    
    public BoundMultiTimeSeries<K, T> shift(int length, T value) {
    	return applySeriesFunction(s -> s.shift(length, value));
    }
    
    /**
     * Each series is filled independently, so one series' values never influence another's.
     */
    public BoundMultiTimeSeries<K, T> fillna(Interpolator<T> interpolator, T seedPoint) {
        return applySeriesFunction(s -> s.fillna(interpolator, seedPoint));
    }

    public BoundMultiTimeSeries<K, T> fillna(Interpolator<T> interpolator) {
    	return applySeriesFunction(s -> s.fillna(interpolator));
    }

    public BoundMultiTimeSeries<K, T> fillna(T seedPoint) {
    	return applySeriesFunction(s -> s.fillna(seedPoint));
    }
    
    /**
     * All series are resampled on the same interval, but each one keeps its own timestamps and
     * default or interpolated values.
     */
    public BoundMultiTimeSeries<K, T> resample(long interval, T defaultVal) {
    	return applySeriesFunction(s -> s.resample(interval, defaultVal));
    }

    public BoundMultiTimeSeries<K, T> resample(long interval, Interpolator<T> interpolator) {
    	return applySeriesFunction(s -> s.resample(interval, interpolator));
    }
    
    /**
     * Filters observations inside each series; a series whose observations are all removed stays
     * in the result under its key.
     */
    public BoundMultiTimeSeries<K, T> filter(FilterFunction<T> p) {
    	return applySeriesFunction(s -> s.filter(p));
    }
    
    /**
     * Unlike filter, this keeps or drops whole series by key and leaves the kept series untouched.
     */
    public BoundMultiTimeSeries<K, T> filterSeriesKey(FilterFunction<K> p) {
    	return new BoundMultiTimeSeries<K, T>(
                boundTimeSeriesMap.entrySet().parallelStream()
                    .filter(entry -> p.evaluate(entry.getKey()))
                    .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue())));
    }
    
    /**
     * If p maps two keys to the same K2, Collectors.toMap throws an IllegalStateException for the
     * duplicate key instead of merging the series.
     */
    public <K2> BoundMultiTimeSeries<K2, T> mapSeriesKey(UnaryMapFunction<K, K2> p) {
    	return new BoundMultiTimeSeries<K2, T>(
                boundTimeSeriesMap.entrySet().parallelStream()
                    .map(entry -> new AbstractMap.SimpleEntry<>(p.evaluate(entry.getKey()), entry.getValue()))
                    .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue())));
    }
    
    /**
     * The predicate sees the whole series, so a series is kept or dropped as one unit.
     */
    public BoundMultiTimeSeries<K, T> filterSeries(FilterFunction<BoundTimeSeries<T>> p) {
    	return new BoundMultiTimeSeries<K, T>(
                boundTimeSeriesMap.entrySet().parallelStream()
                    .filter(entry -> p.evaluate(entry.getValue()))
                    .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue())));
    }
    
    /**
     * Each series becomes a series of segments, and the segmented collection is wrapped in a
     * BoundSegmentMultiTimeSeries.
     */
    public BoundSegmentMultiTimeSeries<K, T> toSegments(UnaryTransform<T, Segment<T>> transform) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.toSegments(transform)));
    }
    
    public BoundSegmentMultiTimeSeries<K, T> toSegments(UnaryTransform<T, Segment<T>> transform, Map<String, String> aliases) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.toSegments(transform, aliases)));
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segment(long size, long step, boolean strict) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segment(size, step, strict)));
    }
    
    /**
     * Defaults to strict segmentation; the one-argument form below also fixes the step at 1.
     */
    public BoundSegmentMultiTimeSeries<K, T> segment(long size, long step) {
    	return segment(size, step, true);
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segment(long size) {
    	return segment(size, 1);
    }
    
    /**
     * Defaults to Padding.RIGHT and timestamps at the start of each window.
     */
    public BoundSegmentMultiTimeSeries<K, T> segmentByTime(long size, long step) {
    	return segmentByTime(size, step, Padding.RIGHT, ResultingTimeStamp.START_OF_WINDOW);
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segmentByTime(long size, long step, Padding strategy) {
    	return segmentByTime(size, step, strategy, ResultingTimeStamp.START_OF_WINDOW);
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segmentByTime(long size, long step, Padding strategy, ResultingTimeStamp timeStampStrategy) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByTime(size, step, strategy, timeStampStrategy)));
    }
    
    /**
     * Passes Double.NaN as the sensitivity when none is given.
     */
    public BoundSegmentMultiTimeSeries<K, T> segmentByAnchor(FilterFunction<T> predicate, long size, long step) {
    	return segmentByAnchor(predicate, size, step, Double.NaN);
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segmentByAnchor(FilterFunction<T> predicate, long size, long step, double sensitivity) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByAnchor(predicate, size, step, sensitivity)));
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segmentByChangePoint(BinaryMapFunction<T,T,Boolean> isChangeFunc) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByChangePoint(isChangeFunc)));
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segmentByChangePoint() {
    	// A new segment starts wherever two consecutive values differ by Objects.equals, so null
    	// values are compared too.
    	return segmentByChangePoint((T v1, T next) -> ! Objects.equals(v1, next));
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(UnaryTransform<T, Segment<T>> transform, FilterFunction<Segment<T>> segmentFilter, boolean keep, boolean conjunctive) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByMarker(transform, segmentFilter, keep, conjunctive)));
    }

    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(UnaryTransform<T, Segment<T>> transform, FilterFunction<Segment<T>> openMarker) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByMarker(transform, openMarker)));
    }

    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(UnaryTransform<T, Segment<T>> transform, FilterFunction<Segment<T>> segmentFilter, FilterFunction<Segment<T>> closeMarker,
            boolean includeOpen, boolean includeClose, boolean mutuallyExclusive, boolean nested) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByMarker(transform, segmentFilter, closeMarker, includeOpen, includeClose, mutuallyExclusive, nested)));
    }

    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(UnaryTransform<T, Segment<T>> transform, FilterFunction<Segment<T>> openMarker, FilterFunction<Segment<T>> closeMarker) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s ->s.segmentByMarker(transform, openMarker, closeMarker)));
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(FilterFunction<T> segmentFilter) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByMarker(segmentFilter)));
    }

    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(FilterFunction<T> segmentFilter, boolean keep, boolean conjunctive) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByMarker(segmentFilter, keep, conjunctive)));
    }
    
    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(FilterFunction<T> segmentFilter, boolean includeOpen, boolean includeClose, boolean nested) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s ->  s.segmentByMarker(segmentFilter, includeOpen, includeClose, nested)));
    }

    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(FilterFunction<T> openMarker, FilterFunction<T> closeMarker, boolean includeOpen,
            boolean includeClose, boolean mutuallyExclusive, boolean nested) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentByMarker(openMarker, closeMarker, includeOpen, includeClose, mutuallyExclusive, nested)));
    }

    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(FilterFunction<T> openMarker, FilterFunction<T> closeMarker, boolean mutuallyExclusive, boolean nested) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s ->s.segmentByMarker(openMarker, closeMarker, mutuallyExclusive, nested)));
    }

    public BoundSegmentMultiTimeSeries<K, T> segmentByMarker(FilterFunction<T> openMarker, FilterFunction<T> closeMarker) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s ->s.segmentByMarker(openMarker, closeMarker)));
    }
    
    /**
     * The segment key type K2 only steers how each series is cut; the outer keys of the result
     * stay the original K.
     */
    public <K2> BoundSegmentMultiTimeSeries<K, T> segmentBy(UnaryMapFunction<Observation<T>, K2> segmentByKey) {
    	return new BoundSegmentMultiTimeSeries<>(applySeriesFunction(s -> s.segmentBy(segmentByKey)));
    }
    
    /**
     * The same TRS is applied to every series.
     */
    public BoundMultiTimeSeries<K, T> withTRS(TRS trs) {
    	return applySeriesFunction(s -> s.withTRS(trs));
    }

    public <T2> BoundMultiTimeSeries<K, T2> map(UnaryMapFunction<T, T2> m) {
    	return applySeriesFunction(s -> s.map(m));
    }
    
    public <T2> BoundMultiTimeSeries<K, T2> mapWithAnnotation(BinaryMapFunction<T, AnnotationSet, T2> func) {
    	return applySeriesFunction(s -> s.mapWithAnnotation(func));
    }

    /**
     * Each series is indexed on its own, so the index passed to func restarts for each series.
     */
    public <T2> BoundMultiTimeSeries<K, T2> mapWithIndex(BinaryMapFunction<Integer, T, T2> func) {
    	return applySeriesFunction(s-> s.mapWithIndex(func));
    }
    
    public <T2> BoundMultiTimeSeries<K, T2> flatMap(UnaryMapFunction<T, Iterable<T2>> m) {
    	return applySeriesFunction(s -> s.flatMap(m));
    }
    
    public <T2> BoundMultiTimeSeries<K, T2> flatMapObservation(UnaryMapFunction<Observation<T>, Iterable<Observation<T2>>> m) {
    	return applySeriesFunction(s -> s.flatMapObservation(m));
    }

    public <T2> BoundMultiTimeSeries<K, T2> mapObservation(UnaryMapFunction<Observation<T>, Observation<T2>> m) {
    	return applySeriesFunction(s -> s.mapObservation(m));
    }
    
    /**
     * A series-level map under the same key; the function must return a non-null series for every
     * entry.
     */
    public <T2> BoundMultiTimeSeries<K, T2> mapSeries(UnaryMapFunction<BoundTimeSeries<T>, BoundTimeSeries<T2>> m) {
    	return applySeriesFunction(m);
    }

	/**
	 * Same as the BinaryMapFunction overload below, except the key and series reach func packed in
	 * a Pair.
	 */
	@Deprecated
    public <T2> BoundMultiTimeSeries<K, T2> mapSeriesWithKey(UnaryMapFunction<Pair<K, BoundTimeSeries<T>>, BoundTimeSeries<T2>> func) {
		return new BoundMultiTimeSeries<K, T2>(
				boundTimeSeriesMap.entrySet().parallelStream()
					.map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), func.evaluate(new Pair<K, BoundTimeSeries<T>>(entry.getKey(), entry.getValue()))))
					.collect(Collectors.toMap(Entry::getKey, Entry::getValue)));
	}
	
	/**
	 * Map with access to the key
	 * @param func
	 * @return
	 */
	public <T2> BoundMultiTimeSeries<K, T2> mapSeriesWithKey(BinaryMapFunction<K, BoundTimeSeries<T>, BoundTimeSeries<T2>> func) {
		// func gets the key along with the series, so the mapping can differ from series to series
		// while each key stays the same.
		return new BoundMultiTimeSeries<K, T2>(
				boundTimeSeriesMap.entrySet().parallelStream()
					.map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), func.evaluate(entry.getKey(), entry.getValue())))
					.collect(Collectors.toMap(Entry::getKey, Entry::getValue)));
	}
    
	@SuppressWarnings("unchecked")
	/**
	 * Only combines the keys of other which match this; keys missing from other are dropped.
	 * @param <T2>
	 * @param <T3>
	 * @param other
	 * @param binaryFunc
	 * @return
	 */
	private <T2, T3> BoundMultiTimeSeries<K, T3> combineMatchingSeries(BoundMultiTimeSeries<K, T2> other,
			BinaryMapFunction<BoundTimeSeries<T>, BoundTimeSeries<T2>, BoundTimeSeries<T3>> binaryFunc) {
		
        // Only keys present in both collections survive: with this holding a and b and other
        // holding b and c, the result contains b alone. other is read from the parallel stream
        // threads through containsKey and get.
        Map<K, BoundTimeSeries<T3>> map = boundTimeSeriesMap.entrySet().parallelStream()
			.filter(entry -> other.containsKey(entry.getKey()))
			.map(entry -> {
				BoundTimeSeries<T2> otherSeries = other.get(entry.getKey());
				return new AbstractMap.SimpleEntry<>(entry.getKey(), binaryFunc.evaluate(entry.getValue(), otherSeries));
			})
			.collect(Collectors.toMap(p -> p.getKey(), p -> p.getValue()));
		
		return new BoundMultiTimeSeries<K, T3>(map);
	}
	
	/**
	 * Joins operate per key; the shared-series overload below instead joins one series to every
	 * entry.
	 */
	public <T2, T3> BoundMultiTimeSeries<K, T3> innerJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return combineMatchingSeries(other, (first, second) -> first.innerJoin(second, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> innerJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return applySeriesFunction(s -> s.innerJoin(other, binaryFunc));
	}
	
	public <T2, T3> BoundMultiTimeSeries<K, T3> fullJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return combineMatchingSeries(other, (first, second) -> first.fullJoin(second, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> fullJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T> interpolator1, Interpolator<T2> interpolator2) {
		return combineMatchingSeries(other, (first, second) -> first.fullJoin(second, binaryFunc, interpolator1, interpolator2));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> fullJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return applySeriesFunction(s -> s.fullJoin(other, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> fullJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T> interpolator1, Interpolator<T2> interpolator2) {
		return applySeriesFunction(s -> s.fullJoin(other, binaryFunc, interpolator1, interpolator2));
	}
	
	public <T2, T3> BoundMultiTimeSeries<K, T3> leftJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return combineMatchingSeries(other, (first, second) -> first.leftJoin(second, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> leftJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T2> interpolator) {
		return combineMatchingSeries(other, (first, second) -> first.leftJoin(second, binaryFunc, interpolator));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> leftJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return applySeriesFunction(s -> s.leftJoin(other, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> leftJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T2> interpolator) {
		return applySeriesFunction(s -> s.leftJoin(other, binaryFunc, interpolator));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> leftOuterJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return combineMatchingSeries(other, (first, second) -> first.leftOuterJoin(second, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> leftOuterJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T2> interpolator) {
		return combineMatchingSeries(other, (first, second) -> first.leftOuterJoin(second, binaryFunc, interpolator));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> leftOuterJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return applySeriesFunction(s -> s.leftOuterJoin(other, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> leftOuterJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T2> interpolator) {
		return applySeriesFunction(s -> s.leftOuterJoin(other, binaryFunc, interpolator));
	}
	
	public <T2, T3> BoundMultiTimeSeries<K, T3> rightJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return combineMatchingSeries(other, (first, second) -> first.rightJoin(second, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> rightJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T> interpolator) {
		return combineMatchingSeries(other, (first, second) -> first.rightJoin(second, binaryFunc, interpolator));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> rightJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return applySeriesFunction(s -> s.rightJoin(other, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> rightJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T> interpolator) {
		return applySeriesFunction(s -> s.rightJoin(other, binaryFunc, interpolator));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> rightOuterJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return combineMatchingSeries(other, (first, second) -> first.rightOuterJoin(second, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> rightOuterJoin(BoundMultiTimeSeries<K, T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T> interpolator) {
		return combineMatchingSeries(other, (first, second) -> first.rightOuterJoin(second, binaryFunc, interpolator));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> rightOuterJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc) {
		return applySeriesFunction(s -> s.rightOuterJoin(other, binaryFunc));
	}

	public <T2, T3> BoundMultiTimeSeries<K, T3> rightOuterJoin(BoundTimeSeries<T2> other, BinaryMapFunction<T, T2, T3> binaryFunc,
	        Interpolator<T> interpolator) {
		return applySeriesFunction(s -> s.rightOuterJoin(other, binaryFunc, interpolator));
	}
	
	/**
	 * The interpolator defaults to GenericInterpolators.nullify().
	 */
	public BoundMultiTimeSeries<K, T> align(K basisKey) {
		return align(basisKey, GenericInterpolators.nullify());
	}
	
    /**
     * Aligns every other series to the basis series, interpolating values where needed
     * @param basisKey
     * @param interpolator
     * @return
     */
    public BoundMultiTimeSeries<K, T> align(K basisKey, Interpolator<T> interpolator) {
    	// basisKey must be present: get returns null otherwise, and the leftJoin call below would
    	// then fail for any other entry; basisKey must also be non-null because equals is called
    	// on it.
    	BoundTimeSeries<T> basis = boundTimeSeriesMap.get(basisKey);
    	
    	return new BoundMultiTimeSeries<K, T>(boundTimeSeriesMap.entrySet().parallelStream()
				.map(entry -> {
					// The basis series passes through unchanged because it already defines the
					// target timestamps.
					if (basisKey.equals(entry.getKey())) {
						return entry;
					}
					// The left join keeps the basis timestamps and takes each other series' value
					// at them, filled through the interpolator where that series has no
					// observation; the pair keeps both values and map then drops the basis value,
					// leaving only the aligned value.
					BoundTimeSeries<T> newSeries = basis.leftJoin(entry.getValue(), (p1, p2) -> new Pair<>(p1, p2), interpolator)
    					.map(p -> p.right);
					return new AbstractMap.SimpleEntry<K, BoundTimeSeries<T>>(entry.getKey(), newSeries);
				})
    			.collect(Collectors.toMap(Entry::getKey, Entry::getValue)));
    }
    
    /**
     * Aggregate across all series
     * 
     * If empty series set, returns seedPoint
     * 
     * @param <T2>
     * @param seedPoint
     * @param reducer
     * @param finalReducer
     * @return
     */
    public <T2> T2 aggregate(T2 seedPoint, BinaryMapFunction<T2, BoundTimeSeries<T>, T2> reducer, BinaryMapFunction<T2, T2, T2> finalReducer) {
    	// The same seed is passed to reducer for every series, so each partial result starts from
    	// seedPoint instead of from the previous partial result.
    	T2 seed = seedPoint;
    	List<T2> subResults = new ArrayList<>();
    	// Series are visited in the wrapped map's iteration order, which also fixes the order
    	// finalReducer sees them in.
    	for (BoundTimeSeries<T> boundSeries : boundTimeSeriesMap.values()) {
    		subResults.add(reducer.evaluate(seed, boundSeries));
    	}
    	
        // With no series there are no partial results to fold, so the seed comes back unchanged.
        if (subResults.size() == 0) {
            return seedPoint;
        }
    	
    	// Folds left from the first partial result: with seed 0, a summing reducer and series sums
    	// 3, 5 and 7, the partial results are 3, 5 and 7, and an adding finalReducer gives (3+5)+7
    	// = 15.
    	T2 finalRes = subResults.get(0);
    	for (int i=1; i<subResults.size(); i++) {
    		finalRes = finalReducer.evaluate(finalRes, subResults.get(i));
    	}
    	
    	return finalRes;
    }
    
    public <T2> BoundTimeSeries<T2> aggregateSeriesWithKey(UnaryMapFunction<List<Pair<K, T>>, T2> mapping) {
    	// No series means no first series to start the n-ary transform, so an empty series is
    	// returned.
    	if (boundTimeSeriesMap.isEmpty()) {
    		return new BoundTimeSeries<T2>(Observations.empty());
    	}
    	else {
    		// Each value is tagged with its series key through the Pair-based mapSeriesWithKey, so
    		// mapping sees a list of key and value pairs; with keys a and b holding 1 and 2 at one
    		// time it would get (a,1) and (b,2).
    		List<BoundTimeSeries<Pair<K, T>>> contextSeries = mapSeriesWithKey(entry -> {
    			return entry.right.map(v -> new Pair<>(entry.left, v));
    		}).entrySet().stream()
    				.map(Entry::getValue)
    				.collect(Collectors.toList());
    	    	
    		// The first tagged series drives the transform and the rest are passed as the others,
    		// in the iteration order of the map built by mapSeriesWithKey.
    		return contextSeries.get(0).transform(contextSeries.subList(1, contextSeries.size()), MapTransformers.naryMap(mapping::evaluate));
    	}
    }
    
    public <T2> BoundTimeSeries<T2> aggregateSeries(NaryTransform<T, T2> transform) {
    	if (boundTimeSeriesMap.isEmpty()) {
    		return new BoundTimeSeries<T2>(Observations.empty());
    	}
    	else {
    		// Collecting to a list keeps the entry encounter order even though the stream is
    		// parallel, so the list order matches the wrapped map's iteration order.
    		List<BoundTimeSeries<T>> contextSeries = boundTimeSeriesMap.entrySet().stream().parallel()
    				.map(Entry::getValue)
    				.collect(Collectors.toList());
    	    	
    		// The first series acts as the receiver and the remaining series as the others; with a
    		// single series the others list is empty.
    		return contextSeries.get(0).transform(contextSeries.subList(1, contextSeries.size()), transform);
    	}
    }
    
    /**
     * Wraps the n-ary mapping in MapTransformers.naryMap and delegates to the transform overload,
     * so the same empty-collection handling applies.
     */
    public <T2> BoundTimeSeries<T2> aggregateSeries(NaryMapFunction<T, T2> mapping) {
    	return aggregateSeries(MapTransformers.naryMap(mapping));
    }
    
    
    /**
     * Reduce each Series. Parallel.
     * @param reducer
     * @return
     */
    public <T2> Map<K, T2> reduce(UnaryReducer<T, T2> reducer) {
    	// Each series is first turned into a Segment so the reducer's reduceSegment can consume
    	// it, and the reduced values are keyed by the same K; a null reduced value makes
    	// Collectors.toMap throw a NullPointerException.
    	return (Map<K, T2>)((Stream<Map.Entry<K, BoundTimeSeries<T>>>)boundTimeSeriesMap.entrySet().stream()).parallel().collect(Collectors.toMap(Entry::getKey, p -> reducer.reduceSegment(Segment.fromSeries(p.getValue()))));
    }
    
    /**
     * Map each Series (directly). Parallel.
     * @param mapper
     * @return
     */
    public <T2> Map<K, T2> reduce(UnaryMapFunction<BoundTimeSeries<T>, T2> mapper) {
    	// Like the reducer form but hands mapper the bound series directly, without building a
    	// Segment first.
    	return (Map<K, T2>)((Stream<Map.Entry<K, BoundTimeSeries<T>>>)boundTimeSeriesMap.entrySet().stream()).parallel().collect(Collectors.toMap(Entry::getKey, p -> mapper.evaluate(p.getValue())));
    }
}
