/*
 * Declares an iterable cache of observations that can be added to, cleared, asked for its first
 * and last observation and size, read whole or over a tick range, and given a maximum size.
 */
package com.ibm.research.time_series.core.cache;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

/**
 * A tick-ordered store of observations already read from a source.
 */
public interface Cache<T> extends Iterable<Observation<T>> {
	void add(Observation<T> observation);

	Observation<T> first();

	Observation<T> last();

	int size();

	boolean isEmpty();

	ObservationCollection<T> getCache();

	ObservationCollection<T> getCacheInRange(long startTS, long endTS, boolean snapToDataRange);

	void setMaxCacheSize(int maxSize);

	int getMaxCacheSize();

	void clear();
}
