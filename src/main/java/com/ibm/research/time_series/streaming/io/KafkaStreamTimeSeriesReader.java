/*
 * Exposes a single time series over a Kafka topic by wrapping the multi-series Kafka reader. Every
 * parsed record is tagged with key 1, and only that key is read back.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public class KafkaStreamTimeSeriesReader<CONSUMERKEY, CONSUMERMESSAGE, T> implements StreamTimeSeriesReader<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, T>
{

	private KafkaStreamMultiTimeSeriesReader<CONSUMERKEY, CONSUMERMESSAGE, Integer, T> multiReader;
	
	public KafkaStreamTimeSeriesReader(
			Properties props, 
			String topic, 
			Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Observation<T>>> recordParser
	)
	{
		// Uses the same 1 millisecond default poll timeout as the multi-series reader.
		this(props, topic, recordParser, 1);
	}
	
	public KafkaStreamTimeSeriesReader(
			Properties props, 
			String topic, 
			Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Observation<T>>> recordParser,
			long pollTimeout
	)
	{
		multiReader = new KafkaStreamMultiTimeSeriesReader<>(
				props, 
				topic, 
				record -> recordParser.apply(record).map(obs -> new Pair<>(1, obs)), 
				pollTimeout
		);
	}
		
	@Override
	public Optional<Observation<T>> parse(ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE> record)
	{		
		return multiReader.parse(record).map(p -> p.right);
	}

	@Override
	public ObservationCollection<T> read()
	{
		// Returns null when a poll yields no parsable record, because the multi-series map then
		// has no entry for key 1.
		return multiReader.read().get(1);
	}

	public void close()
	{
		// Closes the wrapped Kafka consumer, which must happen on the thread that reads.
		multiReader.close();
	}

}
