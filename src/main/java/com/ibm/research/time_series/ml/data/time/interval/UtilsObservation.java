/*
 * Static helpers for observations: an order by time tick and then by value, which
 * ObservationComparator uses, and TransformedIterable views that turn an iterable of observations
 * into its time ticks or its values.
 */
package com.ibm.research.time_series.ml.data.time.interval;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.TransformedIterable;

/**
 * A class to support working with <code>Observation</code> objects and perform common operations.
 */
public final class UtilsObservation {

	private UtilsObservation() {}

	// compares by time tick first, then by value
	static final <V extends Comparable<V>> int compareObservations(Observation<V> o1, Observation<V> o2) {
		int cmp = Long.compare(o1.getTimeTick(), o2.getTimeTick());
		// The value decides only on tied ticks: ticks 5 and 5 with values 2 and 3 give a negative
		// result, while ticks 4 and 5 give a negative result whatever the values are.
		if(cmp==0) cmp = o1.getValue().compareTo(o2.getValue());

		return cmp;
	}

	@SuppressWarnings("unchecked")
	public static final <T> Iterable<Long> asIterableTime(final Iterable<Observation<T>> arg) {
		// Passing (byte) 0 reaches the package-visible constructor, because the no-argument one is
		// private.
		return new TransformedIterable<Observation<T>,Long>(new UtilsObservation$ObservationToTimeTransform<T>((byte) 0), arg);
	}

	@SuppressWarnings("unchecked")
	public static final <T> Iterable<T> asIterableValue(final Iterable<Observation<T>> arg) {
		return new TransformedIterable<Observation<T>,T>(new UtilsObservation$ObservationToValueTransform<T>((byte) 0), arg);
	}
}
