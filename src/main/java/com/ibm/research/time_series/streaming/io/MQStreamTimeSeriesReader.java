/*
 * Single-series view of a RabbitMQ queue: it wraps the multi-series MQ reader, keys every parsed
 * message with 1 and returns only that key's observations.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Optional;
import java.util.function.Function;

public class MQStreamTimeSeriesReader<T> implements StreamTimeSeriesReader<byte[], T>
{
	private MQStreamMultiTimeSeriesReader<Integer, T> multiReader;
	
	public MQStreamTimeSeriesReader(
			String host,
			String queue,
			Function<byte[], Optional<Observation<T>>> messageParser
	)
	{
		multiReader = new MQStreamMultiTimeSeriesReader<>(
				host,
				queue,
				bytes -> messageParser.apply(bytes).map(obs -> new Pair<>(1, obs))
		);
	}
	
	@Override
	public Optional<Observation<T>> parse(byte[] message)
	{
		return  multiReader.parse(message).map(p -> p.right);
	}

	@Override
	public ObservationCollection<T> read()
	{
		// Returns null when nothing parsable has arrived since the last read, because the
		// multi-series reader then returns an empty map.
		return multiReader.read().get(1);
	}

	public void close()
	{
		// Closes the wrapped reader's connection, if one was opened.
		multiReader.close();
	}

}
