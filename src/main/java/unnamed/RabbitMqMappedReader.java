/*
 * Reads a queue through RabbitMqTimeSeriesReader, taking each message's time tick from the
 * caller's mapper applied to the message text.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;

public final class RabbitMqMappedReader extends RabbitMqTimeSeriesReader {

	public RabbitMqMappedReader(final String host, final String queueName, final long maxSize, final UnaryMapFunction<String, Long> mapper) {
		super(host, queueName, maxSize, mapper);
	}
	
}
