package com.ibm.research.time_series.core.core_transforms.general;

import com.ibm.research.time_series.core.observation.Observation;

import java.io.Serializable;

/**
 * Summary of a series of any value type: how many observations and distinct values it holds,
 * the most frequent value (top) and how often it occurs, its first and last observation, and the
 * statistics of its time ticks. Numeric summaries extend it.
 */
public class Stats<T> implements Serializable {

	private static final long serialVersionUID = -3518410829731093546L;

	public final TimeStats timeStats;
	public final long count;
	public final long unique;
	public final T top;
	public final long frequency;
	public final Observation<T> first;
	public final Observation<T> last;

	public Stats(TimeStats timeStats, long count, long unique, T top, long frequency, Observation<T> first, Observation<T> last) {
		this.timeStats = timeStats;
		this.count = count;
		this.unique = unique;
		this.top = top;
		this.frequency = frequency;
		this.first = first;
		this.last = last;
	}

	protected Stats(Stats<T> other) {
		this(other.timeStats, other.count, other.unique, other.top, other.frequency, other.first, other.last);
	}

	public TimeStats timeStats() {
		return timeStats;
	}

	public long count() {
		return count;
	}

	public long unique() {
		return unique;
	}

	public T top() {
		return top;
	}

	public long frequency() {
		return frequency;
	}

	public Observation<T> first() {
		return first;
	}

	public Observation<T> last() {
		return last;
	}

	@Override
	public String toString() {
		// count is printed once, as part of the time statistics
		return timeStats + "\nunique:" + unique + "\ntop:" + top + "\nfrequency:" + frequency
				+ "\nfirst:" + first + "\nlast:" + last;
	}
}
