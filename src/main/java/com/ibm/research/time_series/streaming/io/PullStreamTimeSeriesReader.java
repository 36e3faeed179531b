/*
 * Base class for single-series pull readers: read drains one batch from poll, parses each message
 * and builds an observation collection from the present results, skipping messages that parse to
 * empty.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Iterator;

public abstract class PullStreamTimeSeriesReader<MESSAGE, T> implements StreamTimeSeriesReader<MESSAGE, T>
{
	protected abstract Iterator<MESSAGE> poll();
	
	@Override
	public ObservationCollection<T> read()
	{
		Iterator<MESSAGE> iterator = poll();
				
		TSBuilder<T> builder = Observations.newBuilder();		
		iterator.forEachRemaining(message -> parse(message).ifPresent(builder::add));
		
		return builder.result();
	}
}
