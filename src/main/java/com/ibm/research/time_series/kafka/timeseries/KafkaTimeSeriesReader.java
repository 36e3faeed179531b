package com.ibm.research.time_series.kafka.timeseries;

import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;

/**
 * Keeps a time-ordered buffer of messages that a background thread consumes. Reads only see what
 * has arrived since this reader subscribed.
 */
public abstract class KafkaTimeSeriesReader implements TimeSeriesReader<String> {

    private final String topic;

    private long capacity;

    private NavigableSet<Observation<String>> observations;

    // Counts the records that arrived, so observations with equal ticks keep their arrival order.
    private long arrivals;

    private KafkaConsumer<String, String> consumer;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public KafkaTimeSeriesReader(String server, int port, String topic, long capacity) {
        this.topic = topic;
        this.observations = new ConcurrentSkipListSet<>(Comparator.<Observation<String>>comparingLong(Observation::getTimeTick).thenComparingLong(o -> ((Arrival) o).index));
        this.capacity = capacity;

        Properties properties = new Properties();
        properties.put("bootstrap.servers", server + ":" + port);
        properties.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        properties.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        // A random group id gives each reader its own consumer group. Every reader then receives
        // all messages instead of splitting partitions with other readers.
        properties.put("group.id", UUID.randomUUID().toString());
        // With a fresh group, "latest" skips existing messages. Only messages published after
        // subscription are read.
        properties.put("auto.offset.reset", "latest");

        this.consumer = new KafkaConsumer<>(properties);

        this.consumer.subscribe(Collections.singletonList(topic));
    }

    /** Starts the polling thread: each subclass calls it last in its constructor, once its own fields are set. */
    protected final void startPolling() {
        // The polling thread owns the consumer: close() wakes it up, and it then closes the consumer.
        this.executor.execute(() -> {
			try {
			while (true) {
				ConsumerRecords<String, String> records = this.consumer.poll(1000);

				records.forEach(record -> {
					// At capacity, the observation with the lowest time tick is evicted before the
					// new one is added, so the buffer keeps the most recent ticks.
					if (this.observations.size() == this.capacity) {
						this.observations.remove(this.observations.first());

					}

					Observation<String> observation = getCurrentObservation(record.value());
					this.observations.add(new Arrival(observation.getTimeTick(), observation.getValue(), ++this.arrivals));
				});
			}
			} catch (WakeupException e) {
				// woken up by close()
			} finally {
				this.consumer.close();
			}
		});

    }

    protected abstract Observation<String> getCurrentObservation(String value);

    @Override
    public Iterator<Observation<String>> read(long start, long end, boolean align) {
        // An empty buffer yields an empty iterator, whatever the range.
        if (this.observations.isEmpty()) {
            return this.observations.iterator();
        }

        // With align, a start before the buffer's first tick is moved down to the nearest
        // observation at or before it. The result then includes the last point preceding the
        // range. The end is handled the same way using the next point after it. Every observation at
        // a bound's tick is included.
        long tick_start = this.observations.first().getTimeTick() < start && align ? this.observations.floor(new Arrival(start, null, Long.MAX_VALUE)).getTimeTick() : start;
        long tick_end = this.observations.last().getTimeTick() > end && align ? this.observations.ceiling(new Arrival(end, null, Long.MIN_VALUE)).getTimeTick() : end;

        return this.observations.subSet(new Arrival(tick_start, null, Long.MIN_VALUE), true, new Arrival(tick_end, null, Long.MAX_VALUE), true).iterator();
    }

    @Override
    public void close() {
        this.consumer.wakeup();
        this.executor.shutdown();
    }

    @Override
    public long start() {
        // An empty buffer reports the widest possible range.
        if (this.observations.isEmpty()) {
            return Long.MIN_VALUE;
        }

        return this.observations.first().getTimeTick();
    }

    @Override
    public long end() {
        if (this.observations.isEmpty()) {
            return Long.MAX_VALUE;
        }

        return this.observations.last().getTimeTick();
    }

    /** An observation with its place in the arrival order, which orders observations with equal ticks. */
    private static final class Arrival extends Observation<String> {
        private final long index;

        Arrival(long timeTick, String value, long index) {
            super(timeTick, value);
            this.index = index;
        }
    }

}
