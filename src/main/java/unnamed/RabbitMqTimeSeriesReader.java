package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeoutException;

/**
 * Observations live in a ConcurrentSkipListSet ordered by time tick.
 */
abstract class RabbitMqTimeSeriesReader implements TimeSeriesReader<String> {

	private final String queueName;
	private NavigableSet<Observation<String>> observations;
	private Connection connection;
	// Set by each subclass: gives the time tick of a delivered message.
	protected UnaryMapFunction<String, Long> tickMapper;

	RabbitMqTimeSeriesReader(final String host, final String queueName, final long maxSize) {
		this.queueName = queueName;
		this.observations = new ConcurrentSkipListSet<>(Comparator.comparingLong(Observation::getTimeTick));
		try {
			final ConnectionFactory factory = new ConnectionFactory();
			factory.setHost(host);
			
			this.connection = factory.newConnection();
			final Channel channel = connection.createChannel();
			// The queue is non-durable, non-exclusive and not auto-deleted. Purging drops any
			// messages left from before this reader started.
			channel.queueDeclare(queueName, false, false, false, null);
			channel.queuePurge(queueName);
			final DefaultConsumer consumer = new DefaultConsumer(channel) {
				@Override public void handleDelivery(final String consumerTag, final Envelope envelope, final AMQP.BasicProperties properties, final byte[] body) {
					final String message = new String(body, StandardCharsets.UTF_8);
					// At maxSize, the observation with the lowest time tick is evicted first.
					if (observations.size() == maxSize) {
						observations.remove(observations.first());
					}
					observations.add(new Observation<>(tickMapper.evaluate(message), message));
				}
			};

			// Auto-acknowledge is on, so the broker discards each message as soon as it is
			// delivered.
			channel.basicConsume(queueName, true, consumer);
		} catch (final IOException | TimeoutException e) {
			// Connection failures are only printed, and the reader is still constructed.
			e.printStackTrace();
		}
	}
	
	@Override public Iterator<Observation<String>> read(long startTick, long endTick, boolean startInclusive) {
		if (this.observations.isEmpty()) {
			return this.observations.iterator();
		}
		else {
			// With startInclusive set, the range widens to the nearest observations at or beyond
			// both bounds. For ticks 5, 10 and 15, read(7, 12, true) yields 5, 10 and 15.
			final Observation<String> start = (this.observations.first().getTimeTick() < startTick && startInclusive) ? this.observations.floor(new Observation<>(startTick, null)) : new Observation<>(startTick, null);
			final Observation<String> end = (this.observations.last().getTimeTick() > endTick && startInclusive) ? this.observations.ceiling(new Observation<>(endTick, null)) : new Observation<>(endTick, null);
			return this.observations.subSet(start, true, end, true).iterator();
		}
	}
	
	@Override public void close() {
		try {
			if (this.connection != null) {
				this.connection.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty reader reports an unbounded range: Long.MIN_VALUE here and Long.MAX_VALUE from
	 * end().
	 */
	@Override public long start() {
		if (this.observations.isEmpty()) {
			return Long.MIN_VALUE;
		}
		else {
			return this.observations.first().getTimeTick();
		}
	}
	
	@Override public long end() {
		if (this.observations.isEmpty()) {
			return Long.MAX_VALUE;
		}
		else {
			return this.observations.last().getTimeTick();
		}
	}

}
