/*
 * Reads a queue through RabbitMqTimeSeriesReader, giving messages ticks 1, 2, 3 and so on in
 * arrival order, from a counter owned by each reader instance.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class RabbitMqBasicReader extends RabbitMqTimeSeriesReader {

	public RabbitMqBasicReader(final String host, final String queueName, final long maxSize) {
		this(host, queueName, maxSize, new AtomicLong(0));
	}

	private RabbitMqBasicReader(final String host, final String queueName, final long maxSize, final AtomicLong id) {
		super(host, queueName, maxSize, message -> id.incrementAndGet());
	}
	
}
