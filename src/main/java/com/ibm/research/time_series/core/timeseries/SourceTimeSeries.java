package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.cache.Cache;
import com.ibm.research.time_series.core.constants.CacheHit;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Time series with TimeSeriesReader as source
 */
class SourceTimeSeries<T> extends TimeSeries<T> {

	@SuppressWarnings("unused")
	private static final Logger LOGGER = LogManager.getLogger(SourceTimeSeries.class);
	
	private TimeSeriesReader<T> source;
	private Cache<T> cache;

	// kind of cache hit of the most recent read from the source
	CacheHit recentCacheHit;

	/**
	 * Without an explicit cache, each series gets its own fresh MemCache, so caches are never
	 * shared between series built this way.
	 */
	SourceTimeSeries(TimeSeriesReader<T> source, TRS trs) {
		this(source, new MemCache<>(), trs);
	}

	SourceTimeSeries(TimeSeriesReader<T> source, Cache<T> cache, TRS trs) {
		this.source = source;
		this.cache = cache;
		this.trs = trs;
	}

	/**
	 * Reports the source's full tick range, not any cached part, paired with this series' TRS. It
	 * appends exactly one entry.
	 */
	@Override
	protected void mineForBounds(List<Pair<Pair<Long, Long>, TRS>> bounds) {
		long start = source.start();
		long end = source.end();
		Pair<Pair<Long, Long>, TRS> bound = new Pair<Pair<Long, Long>, TRS>(new Pair<Long, Long>(start, end), trs);
		bounds.add(bound);
	}

	
	/**
	 * Only an ObservationCollectionReader counts as bound: its observations are already held in
	 * memory, so reads never use the cache.
	 */
	@Override
	public boolean isBound() {
		return source instanceof ObservationCollectionReader;
	}

	@Override
	public TimeSeries<T> cache() {
		// Integer.MAX_VALUE is how an unlimited cache size is requested.
		return cache(Integer.MAX_VALUE);
	}

	@Override
	public TimeSeries<T> cache(int maxCacheSize) {
		cache.setMaxCacheSize(maxCacheSize);
		return this;
	}

	/**
	 * Empties the cache and sets its maximum size to 0.
	 */
	@Override
	public TimeSeries<T> uncache() {
		cache.clear();
		cache.setMaxCacheSize(0);
		return this;
	}

	// if the source data is already bound, the cache serves no purpose
	@Override
	protected ObservationCollection<T> readValuesFromSource(long start, long end, boolean snap) {
		ObservationCollection<T> result;
		if (isBound()) {
			ObservationCollectionReader<T> bound = (ObservationCollectionReader<T>) source;
			// An empty collection is handled first because first() and last() are called on it
			// below.
			if (bound.observations.isEmpty()) {
				result = Observations.empty();
			} else {
				// A query that covers every tick returns the whole collection without building a
				// subset.
				if ( (start <= bound.observations.first().getTimeTick()) && (end >= bound.observations.last().getTimeTick())) {
					result = bound.observations;
				}
				else {
					// There is some subset of the observation tick range included
					long queryStart = start;
					long queryEnd   = end;
					if (snap) {
						queryStart = TimeSeriesReader.getFloor(bound.observations, start);
						queryEnd   = TimeSeriesReader.getCeiling(bound.observations, end);
					}
					// Both ends are inclusive, whether or not the bounds were snapped.
					result = bound.observations.subSet(queryStart, true, queryEnd, true);
				}
			}
		} else { // not bound
			// With cached ticks 10..30: query 12..25 is FULL, 5..40 is MIDDLE, 5..20 is BEFORE,
			// 20..40 is AFTER. A query wholly before the cache, such as 1..5, is still BEFORE. It
			// reads from the source up to the cache's first tick, so the cached ticks stay one
			// unbroken range.
			CacheHit cacheHit = this.cache.isEmpty() ? CacheHit.NONE
					: start >= cache.first().getTimeTick() && end <= cache.last().getTimeTick() ? CacheHit.FULL
							: start < cache.first().getTimeTick() && end > cache.last().getTimeTick() ? CacheHit.MIDDLE
									: start < cache.first().getTimeTick() ? CacheHit.BEFORE
											: end > cache.last().getTimeTick() ? CacheHit.AFTER : CacheHit.NONE;
			this.recentCacheHit = cacheHit;
			TSBuilder aggregator = Observations.newBuilder();
			ObservationCollection<T> additionalData;
			switch(cacheHit) {
			case NONE:
				// Every observation read from the source is also added to the cache.
				Iterator<Observation<T>> sourceIt = this.source.read(start, end, snap);
				sourceIt.forEachRemaining(o -> {
					aggregator.add(o);
					cache.add(o);
				});
				break;
				
			case FULL:
				// The source is not read at all.
				aggregator.addAll(cache.getCacheInRange(start, end, snap));
				break;
				
			case BEFORE:
				additionalData = collectObservations(this.source.read(start, cache.first().getTimeTick(), snap));
				// we may overlap with what is in the cache because we do not know whether 
				// we are exclusive or inclusive about the upper bound of the range we 
				// retrieve from the source series (that is the source series may 
				// exclude cache.first().getTimeTick() because it exceeds the upper bound
				// of the requested range. We cannot always pass exclusive bounds to the
				// source series because the requested range may involve snapping)
				if (! additionalData.isEmpty() && additionalData.last().getTimeTick() == cache.first().getTimeTick()) {
					// Drops the tick equal to cache.first(). For example, source ticks 5, 8, 10
					// with the cache starting at 10 leave 5 and 8.
					additionalData = additionalData.headSet(additionalData.last().getTimeTick()-1, true);
				}
				// New data goes in before the cached data to keep tick order. The cache is only
				// extended after getCacheInRange has read it, so each new observation enters the
				// aggregator once.
				if (end < cache.first().getTimeTick()) {
					aggregator.addAll(collectObservations(this.source.read(start, end, snap)));
				} else {
					aggregator.addAll(additionalData);
					aggregator.addAll(cache.getCacheInRange(start, end, snap));
				}
				additionalData.forEach(o -> cache.add(o));
				break;
				
			case AFTER:
				additionalData = collectObservations(this.source.read(cache.last().getTimeTick(), end, snap));
				// we may overlap with what is in the cache because we do not know whether 
				// we are exclusive or inclusive about the upper bound of the range we 
				// retrieve from the source series (that is the source series may 
				// exclude cache.last().getTimeTick() because it precedes the lower bound
				// of the requested range. We cannot always pass exclusive bounds to the
				// source series because the requested range may involve snapping)
				if (! additionalData.isEmpty() && additionalData.first().getTimeTick() == cache.last().getTimeTick()) {
					additionalData = additionalData.tailSet(additionalData.first().getTimeTick()+1, true);
				}
				// Cached data goes in before the newer source data to keep tick order.
				if (start > cache.last().getTimeTick()) {
					aggregator.addAll(collectObservations(this.source.read(start, end, snap)));
				} else {
					aggregator.addAll(cache.getCacheInRange(start, end, snap));
					aggregator.addAll(additionalData);
				}
				additionalData.forEach(o -> cache.add(o));
				break;
				
			case MIDDLE:
				ObservationCollection<T> additionalDataLeft  = collectObservations(this.source.read(start, cache.first().getTimeTick(), snap));
				ObservationCollection<T> additionalDataRight = collectObservations(this.source.read(cache.last().getTimeTick(), end, snap));
				// See AFTER and BEFORE for the reasoning behind the following code 
				if (! additionalDataLeft.isEmpty() && additionalDataLeft.last().getTimeTick() == cache.first().getTimeTick()) {
					additionalDataLeft = additionalDataLeft.headSet(additionalDataLeft.last().getTimeTick()-1, true);
				}
				if (! additionalDataRight.isEmpty() && additionalDataRight.first().getTimeTick() == cache.last().getTimeTick()) {
					additionalDataRight = additionalDataRight.tailSet(additionalDataRight.first().getTimeTick()+1, true);
				}
				aggregator.addAll(additionalDataLeft);
				// The query spans past both ends of the cache, so the whole cache is included.
				aggregator.addAll(cache.getCache());
				aggregator.addAll(additionalDataRight);
				additionalDataLeft.forEach(o -> cache.add(o));
				additionalDataRight.forEach(o -> cache.add(o));
				break;
			}
			result = aggregator.result(trs);
		}
		return result;
	}
	
	/**
	 * Drains the iterator into a collection so its first and last ticks can be compared with the
	 * cache.
	 */
	private static <T> ObservationCollection<T> collectObservations(Iterator<Observation<T>> observationIterator) {
		TSBuilder collector = Observations.newBuilder();
		observationIterator.forEachRemaining(o->collector.add(o));
		return collector.result();
	}

}
