/*
 * Keeps observations in an ArrayList ordered by tick and answers every tick query (contains,
 * ceiling, floor, higher, lower and the head, tail and sub sets) by binary search through
 * lowerIndex and upperIndex. Those searches are correct only while the list stays sorted. add
 * keeps it sorted by inserting after any equal ticks, and the constructors do so by sorting or by
 * relying on the caller's order. Range queries return new collections that hold copies of a slice
 * of the list and carry the same TRS.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.stream.Stream;

/**
 * Tick-ordered collection of observations that can be added to and removed from. Several
 * observations may share a tick; they keep the order in which they were added.
 */
public class MutableObservationCollection<T> implements ObservationCollection<T> {
	private static final long serialVersionUID = -6004716313553432370L;
	/**
	 * Must stay sorted by tick for the binary searches to be correct; observations with equal
	 * ticks keep their insertion order.
	 */
	private final ArrayList<Observation<T>> observations;
	/**
	 * Stays null when the collection is built by either of the first two constructors.
	 */
	private TRS trs;

	public MutableObservationCollection() {
		this.observations = new ArrayList<>();
	}

	public MutableObservationCollection(int initialCapacity) {
		this.observations = new ArrayList<>(initialCapacity);
	}

	/**
	 * Copies the given observations; unless isSorted is set they are sorted by tick first.
	 */
	public MutableObservationCollection(Collection<Observation<T>> observations, boolean isSorted, TRS trs) {
		this.observations = new ArrayList<>(observations);
		// List.sort is stable, so observations sharing a tick keep their input order; with
		// isSorted true the caller must already supply tick order.
		if (!isSorted) this.observations.sort(Comparator.comparingLong(Observation::getTimeTick));
		this.trs = trs;
	}

	public MutableObservationCollection(ObservationCollection<T> observations, TRS trs) {
		this.observations = new ArrayList<>(observations.size());
		// Copies in the source's iteration order without sorting, so the source must iterate by
		// tick.
		observations.forEach(this.observations::add);
		this.trs = trs;
	}

	MutableObservationCollection(MutableObservationCollection<T> other, int from, int to) {
		// Copying the slice into a new list keeps later changes to either collection from reaching
		// the other; the observation objects themselves are shared.
		this.observations = new ArrayList<>(other.observations.subList(from, to));
		this.trs = other.trs;
	}

	/** index of the first observation with a tick >= the given one (size() if none) */
	private int lowerIndex(long tick) {
		// With ticks [2, 4, 4, 7], lowerIndex(4) is 1 and upperIndex(4) is 3; the two differ by
		// exactly the number of observations at that tick.
		int lo = 0, hi = observations.size();
		while (lo < hi) {
			// The unsigned shift halves the sum without the int overflow that (lo + hi) / 2 could
			// hit.
			int mid = (lo + hi) >>> 1;
			if (observations.get(mid).getTimeTick() < tick) lo = mid + 1; else hi = mid;
		}
		return lo;
	}

	/** index of the first observation with a tick > the given one (size() if none) */
	private int upperIndex(long tick) {
		int lo = 0, hi = observations.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (observations.get(mid).getTimeTick() <= tick) lo = mid + 1; else hi = mid;
		}
		return lo;
	}

	/**
	 * An out-of-order add inserts at upperIndex, after every observation with the same tick: with
	 * ticks [1, 3, 3, 5], adding tick 3 lands at index 3, behind both existing 3s.
	 */
	public void add(Observation<T> observation) {
		// appending in order is the common case
		if (observations.isEmpty() || observations.get(observations.size() - 1).getTimeTick() <= observation.getTimeTick())
			observations.add(observation);
		else
			observations.add(upperIndex(observation.getTimeTick()), observation);
	}

	public void addAll(Collection<Observation<T>> observations) {
		observations.forEach(this::add);
	}

	/** removes every observation at the given tick */
	public void remove(long tick) {
		// With ticks [2, 4, 4, 7], remove(4) clears indexes 1 and 2; a tick that is not present
		// gives an empty range and removes nothing.
		observations.subList(lowerIndex(tick), upperIndex(tick)).clear();
	}

	/** removes every observation before the given tick (and at it, if inclusive) */
	public void removeHeadSet(long tick, boolean inclusive) {
		// Inclusive cuts at the first tick above the given one, exclusive at the first tick not
		// below it.
		observations.subList(0, inclusive ? upperIndex(tick) : lowerIndex(tick)).clear();
	}

	public void clear() {
		observations.clear();
	}

	/** the smallest gap between two consecutive ticks (0 with fewer than two observations) */
	public long getMinIAT() {
		// Starting at Long.MAX_VALUE only when there are gaps to compare keeps the empty and
		// single-observation cases at 0; duplicate ticks make the result 0.
		long min = observations.size() < 2 ? 0 : Long.MAX_VALUE;
		for (int i = 1; i < observations.size(); i++)
			min = Math.min(min, observations.get(i).getTimeTick() - observations.get(i - 1).getTimeTick());
		return min;
	}

	/** the largest gap between two consecutive ticks (0 with fewer than two observations) */
	public long getMaxIAT() {
		long max = 0;
		for (int i = 1; i < observations.size(); i++)
			max = Math.max(max, observations.get(i).getTimeTick() - observations.get(i - 1).getTimeTick());
		return max;
	}

	private MutableObservationCollection<T> range(int from, int to) {
		// Math.max turns an inverted index pair into an empty range: subSet(5, false, 5, false)
		// puts from = upperIndex(5) above to = lowerIndex(5).
		return new MutableObservationCollection<>(this, from, Math.max(from, to));
	}

	@Override
	public boolean contains(long timetick) {
		// lowerIndex finds the first tick not below the given one, so the tick is present only if
		// that position holds an exact match.
		int i = lowerIndex(timetick);
		return i < observations.size() && observations.get(i).getTimeTick() == timetick;
	}

	@Override
	public boolean containsAll(Collection<? extends Long> timeticks) {
		return timeticks.stream().allMatch(this::contains);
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
	public Observation<T>[] toArray(Observation<T>[] array) {
		return observations.toArray(array);
	}

	@Override
	public Observation<T> ceiling(long timetick) {
		// Among equal ticks this returns the one added first; it returns null when every tick is
		// below the given one.
		int i = lowerIndex(timetick);
		return i < observations.size() ? observations.get(i) : null;
	}

	@Override
	public Observation<T> floor(long timetick) {
		// The element just before upperIndex is the last one at or before the tick; among equal
		// ticks this is the one added last.
		int i = upperIndex(timetick);
		return i > 0 ? observations.get(i - 1) : null;
	}

	@Override
	public Observation<T> higher(long time) {
		int i = upperIndex(time);
		return i < observations.size() ? observations.get(i) : null;
	}

	@Override
	public Observation<T> lower(long time) {
		// The element just before lowerIndex is the last one strictly before the tick; it returns
		// null when nothing precedes it.
		int i = lowerIndex(time);
		return i > 0 ? observations.get(i - 1) : null;
	}

	@Override
	public ObservationCollection<T> headSet(long upperRange, boolean inclusive) {
		// Inclusive keeps the observations at upperRange, exclusive stops before them.
		return range(0, inclusive ? upperIndex(upperRange) : lowerIndex(upperRange));
	}

	@Override
	public ObservationCollection<T> tailSet(long lowerRange, boolean inclusive) {
		// Inclusive starts at the first observation at lowerRange, exclusive at the first one
		// after it.
		return range(inclusive ? lowerIndex(lowerRange) : upperIndex(lowerRange), observations.size());
	}

	@Override
	public ObservationCollection<T> subSet(long fromTime, boolean inclusiveFrom, long toTime, boolean inclusiveTo) {
		return range(inclusiveFrom ? lowerIndex(fromTime) : upperIndex(fromTime),
				inclusiveTo ? upperIndex(toTime) : lowerIndex(toTime));
	}

	@Override
	public Iterator<Observation<T>> descendingIterator() {
		// Walks backward from the end; the returned iterator does not override remove, so
		// Iterator's default throws UnsupportedOperationException.
		ListIterator<Observation<T>> it = observations.listIterator(observations.size());
		return new Iterator<Observation<T>>() {
			@Override
			public boolean hasNext() {
				return it.hasPrevious();
			}

			@Override
			public Observation<T> next() {
				return it.previous();
			}
		};
	}

	@Override
	public Observation<T> first() {
		return observations.isEmpty() ? null : observations.get(0);
	}

	@Override
	public Observation<T> last() {
		return observations.isEmpty() ? null : observations.get(observations.size() - 1);
	}

	@Override
	public TimeSeries<T> toTimeSeries() {
		return TimeSeries.fromObservations(this, true, trs);
	}

	@Override
	public TimeSeries<T> toTimeSeries(TRS clippedTrs) {
		return TimeSeries.fromObservations(this, true, clippedTrs);
	}

	@Override
	public Collection<Observation<T>> toCollection() {
		// Both this and toList return new lists, so callers may change them without touching this
		// collection.
		return new ArrayList<>(observations);
	}

	@Override
	public List<Observation<T>> toList() {
		return new ArrayList<>(observations);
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
		return trs;
	}

	@Override
	public boolean equals(Object o) {
		// Compares only the observation lists in order, not the TRS, which matches hashCode.
		if (!(o instanceof MutableObservationCollection)) return false;
		return observations.equals(((MutableObservationCollection<?>) o).observations);
	}

	@Override
	public int hashCode() {
		return observations.hashCode();
	}

	@Override
	public String toString() {
		return observations.toString();
	}
}
