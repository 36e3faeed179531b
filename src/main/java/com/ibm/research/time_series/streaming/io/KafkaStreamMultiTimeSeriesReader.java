/*
 * Pulls records from one Kafka topic and turns each one into a keyed observation with a parser
 * supplied by the caller. Each read in the pull base class calls poll, which asks the consumer for
 * its next batch of records.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;

public class KafkaStreamMultiTimeSeriesReader<CONSUMERKEY, CONSUMERMESSAGE, KEY, T> extends PullStreamMultiTimeSeriesReader<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, KEY, T>
{
	private KafkaConsumer<CONSUMERKEY, CONSUMERMESSAGE> consumer;
	private Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Pair<KEY, Observation<T>>>> recordParser;
	private long pollTimeout;
	
	public KafkaStreamMultiTimeSeriesReader(
			Properties props, 
			String topic, 
			Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Pair<KEY, Observation<T>>>> recordParser
	)
	{
		// Defaults the poll timeout to 1 millisecond.
		this(props, topic, recordParser, 1);
	}
	
	public KafkaStreamMultiTimeSeriesReader(
			Properties props,
			String topic,
			Function<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>, Optional<Pair<KEY, Observation<T>>>> recordParser, 
			long pollTimeout
	)
	{
		// props must carry the settings KafkaConsumer needs, such as deserializers and, for
		// subscribe, a group id.
		consumer = new KafkaConsumer<>(props);
		this.recordParser = recordParser;
		
		consumer.subscribe(Collections.singletonList(topic));
		this.pollTimeout = pollTimeout; 
	}
	
	@Override
	public Optional<Pair<KEY, Observation<T>>> parse(ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE> record)
	{
		return recordParser.apply(record);
	}

	@Override
	protected Iterator<ConsumerRecord<CONSUMERKEY, CONSUMERMESSAGE>> poll()
	{
		// Waits up to pollTimeout milliseconds and returns whatever records arrived, possibly
		// none, in which case read gives an empty map.
		return consumer.poll(pollTimeout).iterator();
	}

	/**
	 * Closes the consumer. Call from the thread that reads.
	 */
	public void close()
	{
		consumer.close();
	}


}
