/*
 * Base class for readers fed by an outside source. callback parses each pushed message and appends
 * it to a per-key buffer. read hands back the buffered map and starts a fresh one, so each
 * observation is returned by exactly one read.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public abstract class PushStreamMultiTimeSeriesReader<MESSAGE, K, T> implements StreamMultiTimeSeriesReader<MESSAGE, K, T>
{
	/**
	 * Shared between the pushing thread and the readers, and touched only inside synchronized
	 * methods.
	 */
	private Map<K, MutableObservationCollection<T>> observationsByKey;

	public PushStreamMultiTimeSeriesReader()
	{
		observationsByKey = new HashMap<>();
	}

	public synchronized void callback(MESSAGE message)
	{
		Optional<Pair<K, Observation<T>>> optParsed = parse(message);
				
		if (optParsed.isPresent()) 
		{
			Pair<K, Observation<T>> parsed = optParsed.get();
			if (observationsByKey.containsKey(parsed.left)) 
			{
				observationsByKey.get(parsed.left).add(parsed.right);
			} 
			else 
			{
				MutableObservationCollection<T> mutableCollection = new MutableObservationCollection<>();
				mutableCollection.add(parsed.right);
				observationsByKey.put(parsed.left, mutableCollection);
			}

		}
	}


	@Override
	public synchronized Map<K,ObservationCollection<T>> read()
	{
		if (observationsByKey.isEmpty())
		{
			return new HashMap<>();
		}
		
		// The old map is copied and then replaced, so later callbacks fill the new map and never
		// change what this read returned.
		Map<K,ObservationCollection<T>> copy = new HashMap<>(observationsByKey);
		observationsByKey = new HashMap<>();
				
		return copy;
	}

}
