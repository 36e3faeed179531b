/*
 * Base class for single-series push readers: callback parses each message and adds any present
 * observation to a buffer. read returns a collection built from that buffer and then starts an
 * empty one.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;

import java.util.Optional;

public abstract class PushStreamTimeSeriesReader<MESSAGE, T> implements StreamTimeSeriesReader<MESSAGE, T>
{
	private MutableObservationCollection<T> buffer;

	public PushStreamTimeSeriesReader()
	{
		buffer = new MutableObservationCollection<>();
	}

	public synchronized void callback(MESSAGE message)
	{
		Optional<Observation<T>> optObs = parse(message);
		optObs.ifPresent(buffer::add);
	}


	@Override
	public synchronized ObservationCollection<T> read()
	{
		if (buffer.isEmpty())
		{
			return Observations.empty();
		}
		
		// Built while the lock is held, and the buffer is then replaced, so observations that
		// arrive later go to the next read.
		ObservationCollection<T> copy = Observations.<T>newBuilder().addAll(buffer).result();
		buffer = new MutableObservationCollection<>();

		return copy;
	}

}
