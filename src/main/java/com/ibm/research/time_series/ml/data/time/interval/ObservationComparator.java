package com.ibm.research.time_series.ml.data.time.interval;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.Comparator;

/**
 * An <code>Observation</code> comparator
 *
 * @param <V> The value type of the <code>Observation</code> that is being compared
 */
public final class ObservationComparator<V extends Comparable<V>> implements Comparator<Observation<V>> {

	@Override
	public final int compare(Observation<V> o1, Observation<V> o2) {
		// Equal time ticks fall through to a value comparison.
		return UtilsObservation.compareObservations(o1, o2);
	}

}
