/*
 * Kafka reader that ticks each record's text by a running count, in conversion order.
 */
package com.ibm.research.time_series.kafka.timeseries;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.concurrent.atomic.AtomicLong;

public class KafkaTimeSeriesReaderWithoutParse extends KafkaTimeSeriesReader{
	
	private AtomicLong counter = new AtomicLong(0);

	public KafkaTimeSeriesReaderWithoutParse(String server, int port, String topic, long capacity) {
		super(server, port, topic, capacity);
		startPolling();
	}

	@Override
	protected Observation<String> getCurrentObservation(String value) {
		// incrementAndGet returns the new value, so with the counter starting at 0 the first tick
		// is 1.
		return new Observation<>(this.counter.incrementAndGet(), value);
	}

}
