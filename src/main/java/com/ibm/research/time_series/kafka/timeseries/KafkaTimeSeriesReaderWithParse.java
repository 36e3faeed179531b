/*
 * Kafka reader that takes each observation's tick from a caller-supplied function applied to the
 * record text, and keeps that text as the value.
 */
package com.ibm.research.time_series.kafka.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

public class KafkaTimeSeriesReaderWithParse extends KafkaTimeSeriesReader{

	private UnaryMapFunction<String, Long> parseFunction;
	
	public KafkaTimeSeriesReaderWithParse(String server, int port, String topic, long capacity, UnaryMapFunction<String, Long> parseFunction) {
		super(server, port, topic, capacity);
		this.parseFunction = parseFunction;
		// Called last, after parseFunction is set, because the polling thread reads it through
		// getCurrentObservation.
		startPolling();
	}

	@Override
	protected Observation<String> getCurrentObservation(String value) {
		return new Observation<String>(this.parseFunction.evaluate(value), value);
	}
	
	
	
}
