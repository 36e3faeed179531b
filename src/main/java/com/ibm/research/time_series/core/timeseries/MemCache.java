package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.cache.Cache;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ImmutableObservationCollection;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Tick-ordered cache bounded by maxSize, which starts at 0; while it is 0 or below, add() stores
 * nothing.
 */
class MemCache<T> implements Cache<T>, Serializable {
	private static final long serialVersionUID = 5315549906259039999L;
	private MutableObservationCollection<T> cache;
	private int maxSize = 0;

	public MemCache() {
		this.cache = new MutableObservationCollection<>();
	}

	/**
	 * Method to add an observation to the cache - condition on max size
	 */
	@Override
	public void add(Observation<T> el) {
		// When full, a newer observation evicts the oldest, e.g. max 3 with ticks {1,2,3}: adding
		// 5 gives {2,3,5}, adding 0 is dropped.
		if (this.getMaxCacheSize() > 0 && cache.size() >= this.getMaxCacheSize()) {
			if (el.getTimeTick() > cache.first().getTimeTick()) {
				cache.remove(cache.first().getTimeTick());
				cache.add(el);
			}
		} else if (this.getMaxCacheSize() > 0)
			cache.add(el);
	}

	/**
	 * retrieve the first observation.
	 */
	@Override
	public Observation<T> first() {
		return cache.first();
	}

	/**
	 * Retrieve the last observation
	 */
	@Override
	public Observation<T> last() {
		return cache.last();
	}

	/**
	 * Retrieve the size of the cache
	 */
	@Override
	public int size() {
		return cache.size();
	}

	/**
	 * Checks if the cache is empty
	 */
	@Override
	public boolean isEmpty() {
		return cache.isEmpty();
	}

	/**
	 * get the whole cache
	 * 
	 * @return cache - all the observations in the cache
	 */
	@Override
	public ObservationCollection<T> getCache() {
		// Returns the backing collection, not a copy.
		return cache;
	}

	/**
	 * retrieve all the observations in time range [startTS, endTS]
	 * 
	 * @param startTS
	 *            : start time tick
	 * @param endTS
	 *            : end time tick
	 * @return cache - all the observations in the time range.
	 */
	@Override
	public ObservationCollection<T> getCacheInRange(long startTS, long endTS, boolean snapToDataRange) {
		if (cache.isEmpty())
			return new ImmutableObservationCollection<T>(cache);
		else if (!snapToDataRange) {
			return new ImmutableObservationCollection<T>(cache.subSet(startTS, true, endTS, true));
		} else {
			long st;
			Observation<T> node;
			// Snapping widens the range outward to stored ticks: start to its floor (ceiling if
			// none below), end to its ceiling (floor if none above). Ticks {2,4,8} with [3,5] give
			// [2,8].
			if (cache.contains(startTS))
				st = startTS;
			else {
				node = cache.floor(startTS);
				if (node == null)
					st = cache.ceiling(startTS).getTimeTick();
				else
					st = node.getTimeTick();
			}
			if (cache.contains(endTS))
				endTS = endTS;
			else {
				node = cache.ceiling(endTS);
				if (node == null)
					endTS = cache.floor(endTS).getTimeTick();
				else
					endTS = node.getTimeTick();
			}
			return cache.subSet(st, true, endTS, true);
		}
	}

	/**
	 * get the iterator
	 */
	@Override
	public Iterator<com.ibm.research.time_series.core.observation.Observation<T>> iterator() {
		return cache.iterator();
	}

	@Override
	public void setMaxCacheSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public int getMaxCacheSize() {
		return maxSize;
	}

	@Override
	public void clear() {
		cache.clear();
	}
}
