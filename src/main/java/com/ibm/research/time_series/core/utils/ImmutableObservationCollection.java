/*
 * Read-only wrapper around an ObservationCollection. Every method forwards to the wrapped
 * observations field, and none adds, removes or replaces observations, so the contents cannot be
 * changed through this type. Queries, range views, streams, conversions to time series and the
 * buffer accessors all return whatever the wrapped collection returns.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.nio.Buffer;
import java.nio.LongBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.stream.Stream;

public class ImmutableObservationCollection<T> implements ObservationCollection<T> {
	private static final long serialVersionUID = 730039443567531471L;
	
	/**
	 * The single delegate and the only state besides serialVersionUID; being protected and not
	 * final, subclasses can read or reassign it.
	 */
	protected ObservationCollection<T> observations;

	/**
	 * Wraps a fresh, empty MutableObservationCollection; since nothing here writes to it, an
	 * instance built this way stays empty.
	 */
	public ImmutableObservationCollection() {
		this.observations = new MutableObservationCollection<>();
	}

	/**
	 * Package-private: builds a new MutableObservationCollection from the given one and the start
	 * and end indices, then wraps that rather than the argument itself.
	 */
	ImmutableObservationCollection(MutableObservationCollection<T> observations, int start, int end) {
		this.observations = new MutableObservationCollection<>(observations, start, end);
	}

	/**
	 * Holds the given collection by reference without copying it, so changes made through another
	 * reference show through this wrapper; a null argument is stored as is and fails on the first
	 * forwarded call.
	 */
	public ImmutableObservationCollection(ObservationCollection<T> observations) {
		this.observations = observations;
	}

	@Override
	public boolean contains(long timeTick) {
		return observations.contains(timeTick);
	}

	@Override
	public boolean containsAll(Collection<? extends Long> coll) {
		return observations.containsAll(coll);
	}

	@Override
	public Iterator<Observation<T>> iterator() {
		return observations.iterator();
	}

	@Override
	public Stream<Observation<T>> parallelStream() {
		return observations.parallelStream();
	}

	@Override
	public Spliterator<Observation<T>> spliterator() {
		return observations.spliterator();
	}

	@Override
	public Stream<Observation<T>> stream() {
		return observations.stream();
	}

	@Override
	public Object[] toArray() {
		return observations.toArray();
	}

	@Override
	public Observation<T>[] toArray(Observation<T>[] paramArrayOfT) {
		return observations.toArray(paramArrayOfT);
	}

	@Override
	public Observation<T> ceiling(long timeTick) {
		return observations.ceiling(timeTick);
	}

	@Override
	public Observation<T> floor(long timeTick) {
		return observations.floor(timeTick);
	}

	/**
	 * Range views such as headSet, tailSet and subSet return the delegate's result directly rather
	 * than a new wrapper.
	 */
	@Override
	public ObservationCollection<T> headSet(long toTimeTick, boolean inclusive) {
		return observations.headSet(toTimeTick, inclusive);
	}

	@Override
	public ObservationCollection<T> tailSet(long fromTimeTick, boolean inclusive) {
		return observations.tailSet(fromTimeTick, inclusive);
	}

	@Override
	public Iterator<Observation<T>> descendingIterator() {
		return observations.descendingIterator();
	}

	@Override
	public ObservationCollection<T> subSet(long fromTimeTick, boolean fromInclusive, long toTimeTick,
			boolean toInclusive) {
		return observations.subSet(fromTimeTick, fromInclusive, toTimeTick, toInclusive);
	}

	@Override
	public Observation<T> first() {
		return observations.first();
	}

	@Override
	public Observation<T> last() {
		return observations.last();
	}

	@Override
	public Observation<T> higher(long timeTick) {
		return observations.higher(timeTick);
	}

	@Override
	public Observation<T> lower(long timeTick) {
		return observations.lower(timeTick);
	}

	/**
	 * Conversion to a time series, with or without an explicit TRS, is done entirely by the
	 * wrapped collection.
	 */
	@Override
	public TimeSeries<T> toTimeSeries() {
		return observations.toTimeSeries();
	}

	@Override
	public TimeSeries<T> toTimeSeries(TRS trs) {
		return observations.toTimeSeries(trs);
	}

	@Override
	public Collection<Observation<T>> toCollection() {
		return observations.toCollection();
	}

	@Override
	public List<Observation<T>> toList() {
		return observations.toList();
	}

	@Override
	public int size() {
		return observations.size();
	}

	@Override
	public boolean isEmpty() {
		return observations.isEmpty();
	}

	@Override
	public TRS getTRS() {
		return observations.getTRS();
	}
	
	/**
	 * Overrides Object.toString without the annotation and gives the same text as the wrapped
	 * collection.
	 */
	public String toString() {
		return observations.toString();
	}

	@Override
	public boolean bufferIsDict() {
		return observations.bufferIsDict();
	}

	/**
	 * Buffer accessors, keyed or not, pass the key through unchanged; what a key means is decided
	 * by the wrapped collection.
	 */
	@Override
	public Buffer getValueBuffer() {
		return observations.getValueBuffer();
	}

	@Override
	public Buffer getValueBuffer(Object key) {
		return observations.getValueBuffer(key);
	}

	@Override
	public List<Object> getValueList() {
		return observations.getValueList();
	}

	@Override
	public List<Object> getValueList(Object key) {
		return observations.getValueList(key);
	}

	@Override
	public boolean isPythonBacked() {
		return observations.isPythonBacked();
	}

	@Override
	public boolean isDirectBuffer() {
		return observations.isDirectBuffer();
	}

	@Override
	public boolean isDirectBuffer(Object key) {
		return observations.isDirectBuffer(key);
	}

	@Override
	public LongBuffer getTimeTickBuffer() {
		return observations.getTimeTickBuffer();
	}

	@Override
	public int getVectorLength() {
		return observations.getVectorLength();
	}

	@Override
	public int getVectorLength(Object key) {
		return observations.getVectorLength(key);
	}

	@Override
	public List<Object> getKeys() {
		return observations.getKeys();
	}

	@Override
	public Object getPythonUtil() {
		return observations.getPythonUtil();
	}
}
