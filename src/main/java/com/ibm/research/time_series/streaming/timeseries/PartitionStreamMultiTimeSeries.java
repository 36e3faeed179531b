/*
 * Splits one keyed source stream across several partition streams that share one list of inboxes.
 * On each peekAndCompute, a partition locks that list and takes the source's current data. It
 * appends each non-empty key's observations to the inbox the partitioner picks, or to every inbox
 * when there is no partitioner. It then trims the source up to each key's last routed tick.
 * Finally it drains its own inbox into its result buffer and returns the buffered output.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.functions.Partitioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

/**
 * One partition of a stream. The partitions of one source share it: whichever partition computes
 * pulls the source's new data, routes each key's observations to the inbox of the key's partition
 * and trims the source. Each partition then takes only its own inbox into its buffer. With no
 * partitioner, every partition receives all keys.
 */
final class PartitionStreamMultiTimeSeries<K, T> extends StreamMultiTimeSeries<K, T> {
	private StreamMultiTimeSeries<K, T> source;
	private Partitioner<K> partitioner;
	/**
	 * Every partition from one split holds this same list, which also serves as the lock for
	 * routing.
	 */
	private List<Queue<Pair<K, Observation<T>>>> inboxes;
	/**
	 * This partition's own queue: the element of inboxes at its index.
	 */
	private Queue<Pair<K, Observation<T>>> inbox;

	private PartitionStreamMultiTimeSeries(StreamMultiTimeSeries<K, T> source, Partitioner<K> partitioner, List<Queue<Pair<K, Observation<T>>>> inboxes, int index, TRS trs) {
		super(trs);
		this.source = source;
		this.partitioner = partitioner;
		this.inboxes = inboxes;
		this.inbox = inboxes.get(index);
	}

	/**
	 * Splits a source into numPartitions partition streams.
	 */
	static <K, T> List<StreamMultiTimeSeries<K, T>> split(StreamMultiTimeSeries<K, T> source, Partitioner<K> partitioner, int numPartitions, TRS trs) {
		List<Queue<Pair<K, Observation<T>>>> inboxes = new ArrayList<>(numPartitions);
		for (int i = 0; i < numPartitions; i++) {
			// Concurrent queues are used because a partition routing under the lock adds to queues
			// that other partitions poll without holding it.
			inboxes.add(new ConcurrentLinkedQueue<>());
		}
		List<StreamMultiTimeSeries<K, T>> partitions = new ArrayList<>(numPartitions);
		for (int i = 0; i < numPartitions; i++) {
			partitions.add(new PartitionStreamMultiTimeSeries<>(source, partitioner, inboxes, i, trs));
		}
		return partitions;
	}

	@Override
	public boolean isFinite() {
		return source.isFinite();
	}

	@Override
	public boolean readerIsFinished() {
		// Routed records can still wait in the inbox after the source ends, so both conditions
		// must hold.
		return source.readerIsFinished() && inbox.isEmpty();
	}

	@Override
	public List<Optional<Map<K, ObservationCollection<T>>>> peekAndCompute() {
		// The lock makes pulling, routing and trimming one step, so two partitions cannot route
		// the same source data twice.
		synchronized (inboxes) {
			Optional<Map<K, ObservationCollection<T>>> sourceData = source.peekAndCompute().get(0);
			if (sourceData.isPresent()) {
				Map<K, Long> lastTicks = new HashMap<>();
				for (Map.Entry<K, ObservationCollection<T>> entry : sourceData.get().entrySet()) {
					if (entry.getValue().isEmpty()) {
						continue;
					}
					List<Pair<K, Observation<T>>> records = entry.getValue().stream().map(obs -> new Pair<>(entry.getKey(), obs)).collect(Collectors.toList());
					if (partitioner == null) {
						inboxes.forEach(q -> q.addAll(records));
					} else {
						// partition must return an index from 0 to inboxes.size() - 1; with 4
						// partitions, a key mapped to 2 goes only to the third inbox.
						inboxes.get(partitioner.partition(entry.getKey(), inboxes.size())).addAll(records);
					}
					lastTicks.put(entry.getKey(), entry.getValue().last().getTimeTick());
				}
				// Trimming after routing stops the same observations from being pulled again on a
				// later call.
				source.removeObservationsUpTo(lastTicks);
			}
		}

		boolean received = false;
		Pair<K, Observation<T>> record;
		while ((record = inbox.poll()) != null) {
			result.computeIfAbsent(record.left, k -> new MutableObservationCollection<>()).add(record.right);
			received = true;
		}

		// received tells bufferedOutput whether anything new arrived during this call.
		return DistributedStreamMultiTimeSeries.bufferedOutput(this, received);
	}
}
