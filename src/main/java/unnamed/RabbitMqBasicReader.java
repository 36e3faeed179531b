package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Reader over a RabbitMQ queue that applies no value mapping.
 */
public final class RabbitMqBasicReader extends RabbitMqTimeSeriesReader {

	public RabbitMqBasicReader(final String host, final String queueName, final long maxSize) {
		super(host, queueName, maxSize);
		
		final AtomicLong id = new AtomicLong(0);
		this.tickMapper = message -> id.incrementAndGet();
		
	}
	
}
