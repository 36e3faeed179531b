/*
 * Declares a serializable, iterable collection of observations addressed by long time ticks. It
 * offers sorted-set style navigation (ceiling, floor, higher, lower, head, tail and sub ranges)
 * and conversions to time series, lists and arrays. A group of default methods provides optional
 * raw buffer and key access, and every other method must be implemented.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.LongBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.stream.Stream;

public interface ObservationCollection<T> extends Serializable, Iterable<Observation<T>> {

	// Optional
	default boolean isPythonBacked() { return false; }
	/**
	 * Both overloads default to false, so an implementation that overrides nothing here reports no
	 * direct buffer, with or without a value key.
	 */
	default boolean isDirectBuffer() { return false; }
	default boolean isDirectBuffer(Object valueKey) { return false; }
	/**
	 * These defaults throw UnsupportedOperationException, so an implementation must override each
	 * accessor it supports; the keyed overloads take a value key and the unkeyed ones take none.
	 */
	default boolean bufferIsDict() { throw new UnsupportedOperationException(); }
	default List<Object> getKeys() { throw new UnsupportedOperationException(); }
	default Buffer getValueBuffer(Object valueKey) { throw new UnsupportedOperationException(); }
	default Buffer getValueBuffer() { throw new UnsupportedOperationException(); }
	default List<Object> getValueList() { throw new UnsupportedOperationException(); }
	default List<Object> getValueList(Object valueKey) { throw new UnsupportedOperationException(); }
	default int getVectorLength(Object valueKey) { throw new UnsupportedOperationException(); }
	default int getVectorLength() { throw new UnsupportedOperationException(); }
	default LongBuffer getTimeTickBuffer() { throw new UnsupportedOperationException(); }
	default Object getPythonUtil() { throw new UnsupportedOperationException(); }

	// Required
	boolean contains(long timetick);
	boolean containsAll(Collection<? extends Long> timeticks);
	Iterator<Observation<T>> iterator();
	Stream<Observation<T>> parallelStream();
	Spliterator<Observation<T>> spliterator();
	Stream<Observation<T>> stream();
	Object[] toArray();
	Observation<T>[] toArray(Observation<T>[] timeseries);
	/**
	 * Navigation methods take a time tick rather than an observation, so queries address the
	 * collection by timestamp alone.
	 */
	Observation<T> ceiling(long timetick);
	Observation<T> floor(long timetick);
	/**
	 * Range views return another ObservationCollection, so a result can be narrowed again or
	 * converted with the same methods.
	 */
	ObservationCollection<T> headSet(long upperRange, boolean inclusive);
	ObservationCollection<T> tailSet(long lowerRange, boolean inclusive);
	Iterator<Observation<T>> descendingIterator();
	ObservationCollection<T> subSet(long fromTime, boolean inclusiveFrom, long toTime, boolean inclusiveTo);
	Observation<T> first();
	Observation<T> last();
	Observation<T> higher(long time);
	Observation<T> lower(long time);
	TimeSeries<T> toTimeSeries();
	TimeSeries<T> toTimeSeries(TRS clippedTrs);
	Collection<Observation<T>> toCollection();
	List<Observation<T>> toList();
	int size();
	boolean isEmpty();
	TRS getTRS();
}
