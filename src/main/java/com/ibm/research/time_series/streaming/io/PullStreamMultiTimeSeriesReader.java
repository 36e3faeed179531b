/*
 * Base class for readers that fetch messages on demand. Each read pulls one batch through poll,
 * parses every message in it and groups the resulting observations by key into a map.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class PullStreamMultiTimeSeriesReader<MESSAGE, K, T> implements StreamMultiTimeSeriesReader<MESSAGE, K, T>
{
	/**
	 * Returns the next batch of messages; an empty iterator makes read return an empty map.
	 */
	protected abstract Iterator<MESSAGE> poll();
	
	@Override
	public Map<K, ObservationCollection<T>> read()
	{
		Iterator<MESSAGE> iterator = poll();
		
		Optional<Pair<K, Observation<T>>> optParsed;
		
		Map<K,MutableObservationCollection<T>> pulledObservations = new HashMap<>();
		while (iterator.hasNext()) {
			optParsed = parse(iterator.next());
			// Messages that parse to empty are skipped.
			if (optParsed.isPresent()) {
				
				Pair<K, Observation<T>> parsed = optParsed.get();
				if (pulledObservations.containsKey(parsed.left)) {
					pulledObservations.get(parsed.left).add(parsed.right);
				} else {
					MutableObservationCollection<T> mutableCollection = new MutableObservationCollection<>();
					mutableCollection.add(parsed.right);
					pulledObservations.put(parsed.left, mutableCollection);
				}
				
			}
		}		
		// Copies the entries into a new map typed with the read-only collection type; the keys are
		// already unique, so toMap never meets a duplicate.
		return pulledObservations.entrySet().stream().map(entry -> new Pair<>(entry.getKey(), entry.getValue())).collect(Collectors.toMap(p -> p.left, p -> p.right));
	}

}
