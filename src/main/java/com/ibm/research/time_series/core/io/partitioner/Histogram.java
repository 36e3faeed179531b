package com.ibm.research.time_series.core.io.partitioner;

import com.ibm.research.time_series.core.io.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;
import java.util.OptionalLong;
import java.util.function.Function;

/**
 * An equi-depth histogram of the timestamps of one or more files: the time range is cut into
 * numBins consecutive ranges that hold about the same number of lines each, so the partitions
 * built from it are of about equal size.
 */
public class Histogram implements Serializable {

	private static final long serialVersionUID = 4283645521739853125L;

	/** the number of fine equal-width buckets counted per bin */
	private static final int BUCKETS_PER_BIN = 100;

	private final int numBins;
	private long startTs;
	private long endTs;
	/** bin i holds the timestamps below upperBounds[i] (and at or above upperBounds[i-1]) */
	private long[] upperBounds;

	public Histogram(int numBins) {
		this.numBins = numBins;
		this.upperBounds = new long[0];
	}

	/**
	 * Reads the files twice: once for the time range, once to count the timestamps in fine
	 * buckets, from which the bin bounds are cut.
	 */
	public void init(List<String> paths, Function<String, OptionalLong> parser) throws IOException {
		startTs = Long.MAX_VALUE;
		endTs = Long.MIN_VALUE;
		for (String path : paths) {
			long[] startEnd = TSPartitionerUtils.getStartEndTs(path, parser);
			startTs = Math.min(startTs, startEnd[0]);
			endTs = Math.max(endTs, startEnd[1]);
		}
		if (numBins <= 0 || startTs > endTs) {
			upperBounds = new long[0];
			return;
		}

		int numBuckets = numBins * BUCKETS_PER_BIN;
		long width = Math.max(1, (long) Math.ceil(((double) endTs - startTs + 1) / numBuckets));
		long[] counts = new long[numBuckets];
		long total = 0;
		for (String path : paths) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(Utils.inferInputStream(path)))) {
				String line;
				while ((line = reader.readLine()) != null) {
					OptionalLong ts = parser.apply(line);
					if (ts.isPresent()) {
						counts[bucket(ts.getAsLong(), width, numBuckets)]++;
						total++;
					}
				}
			}
		}

		// Bin b closes at the first bucket where the running count reaches (b+1)/numBins of the
		// total; the last bin takes everything that is left.
		upperBounds = new long[numBins - 1];
		int bin = 0;
		long cumulative = 0;
		for (int i = 0; i < numBuckets && bin < numBins - 1; i++) {
			cumulative += counts[i];
			while (bin < numBins - 1 && cumulative * numBins >= (bin + 1) * total) {
				upperBounds[bin++] = startTs + (i + 1) * width;
			}
		}
		while (bin < numBins - 1) {
			upperBounds[bin++] = Long.MAX_VALUE;
		}
	}

	private int bucket(long ts, long width, int numBuckets) {
		return (int) Math.min(numBuckets - 1, Math.max(0, (ts - startTs) / width));
	}

	/**
	 * The bin of the timestamp, from 0 to numBins - 1; timestamps outside the range seen by init
	 * go to the first or the last bin.
	 */
	public int getBin(long ts) {
		int bin = 0;
		while (bin < upperBounds.length && ts >= upperBounds[bin]) {
			bin++;
		}
		return bin;
	}

	public int getNumBins() {
		return numBins;
	}

	public long getStartTs() {
		return startTs;
	}

	public long getEndTs() {
		return endTs;
	}
}
