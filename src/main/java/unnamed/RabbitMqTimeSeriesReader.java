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
 * Observations live in a ConcurrentSkipListSet ordered by time tick, then by arrival.
 */
abstract class RabbitMqTimeSeriesReader implements TimeSeriesReader<String> {

	private final String queueName;
	private NavigableSet<Observation<String>> observations;
	private Connection connection;
	// Given by each subclass before consuming starts: gives the time tick of a delivered message.
	protected UnaryMapFunction<String, Long> tickMapper;
	// Counts the delivered messages, so observations with equal ticks keep their arrival order.
	private long arrivals;

	RabbitMqTimeSeriesReader(final String host, final String queueName, final long maxSize, final UnaryMapFunction<String, Long> tickMapper) {
		this.queueName = queueName;
		this.tickMapper = tickMapper;
		this.observations = new ConcurrentSkipListSet<>(Comparator.<Observation<String>>comparingLong(Observation::getTimeTick).thenComparingLong(o -> ((Arrival) o).index));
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
					observations.add(new Arrival(tickMapper.evaluate(message), message, ++arrivals));
				}
			};

			// Auto-acknowledge is on, so the broker discards each message as soon as it is
			// delivered.
			channel.basicConsume(queueName, true, consumer);
		} catch (final IOException | TimeoutException e) {
			// Connection failures abort construction.
			if (this.connection != null) {
				this.connection.abort();
			}
			throw new IllegalStateException("Could not consume from queue " + queueName, e);
		}
	}
	
	@Override public Iterator<Observation<String>> read(long startTick, long endTick, boolean startInclusive) {
		if (this.observations.isEmpty()) {
			return this.observations.iterator();
		}
		else {
			// With startInclusive set, the range widens to the nearest observations at or beyond
			// both bounds. For ticks 5, 10 and 15, read(7, 12, true) yields 5, 10 and 15. Every
			// observation at a bound's tick is included.
			final long start = (this.observations.first().getTimeTick() < startTick && startInclusive) ? this.observations.floor(new Arrival(startTick, null, Long.MAX_VALUE)).getTimeTick() : startTick;
			final long end = (this.observations.last().getTimeTick() > endTick && startInclusive) ? this.observations.ceiling(new Arrival(endTick, null, Long.MIN_VALUE)).getTimeTick() : endTick;
			return this.observations.subSet(new Arrival(start, null, Long.MIN_VALUE), true, new Arrival(end, null, Long.MAX_VALUE), true).iterator();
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

	/** An observation with its place in the arrival order, which orders observations with equal ticks. */
	private static final class Arrival extends Observation<String> {
		private final long index;

		Arrival(final long timeTick, final String value, final long index) {
			super(timeTick, value);
			this.index = index;
		}
	}

}
