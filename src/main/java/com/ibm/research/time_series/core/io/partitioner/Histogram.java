package com.ibm.research.time_series.core.io.partitioner;

import com.ibm.research.time_series.core.io.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.OptionalLong;
import java.util.Random;
import java.util.function.Function;

/**
 * An equi-depth histogram of the timestamps of one or more files: the time range is cut into
 * numBins consecutive ranges that hold about the same number of lines each, so the partitions
 * built from it are of about equal size. The cuts are the quantiles of a uniform sample of at
 * most SAMPLE_SIZE timestamps, so memory stays bounded however large the files are.
 */
public class Histogram implements Serializable {

	private static final long serialVersionUID = 4283645521739853125L;

	private static final int SAMPLE_SIZE = 100000;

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
	 * Reads the files once, keeping their time range and a uniform sample of their timestamps
	 * (lines the parser rejects are skipped), and cuts the bins at the sample's quantiles.
	 */
	public void init(List<String> paths, Function<String, OptionalLong> parser) throws IOException {
		startTs = Long.MAX_VALUE;
		endTs = Long.MIN_VALUE;
		long[] sample = new long[SAMPLE_SIZE];
		long seen = 0;
		// a fixed seed, so the same files always give the same bins
		Random random = new Random(0);
		for (String path : paths) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(Utils.inferInputStream(path)))) {
				String line;
				while ((line = reader.readLine()) != null) {
					OptionalLong parsed = parser.apply(line);
					if (!parsed.isPresent()) {
						continue;
					}
					long ts = parsed.getAsLong();
					startTs = Math.min(startTs, ts);
					endTs = Math.max(endTs, ts);
					// reservoir sampling: the n-th timestamp replaces a kept one with probability
					// SAMPLE_SIZE / n
					if (seen < SAMPLE_SIZE) {
						sample[(int) seen] = ts;
					} else {
						long slot = (long) (random.nextDouble() * (seen + 1));
						if (slot < SAMPLE_SIZE) {
							sample[(int) slot] = ts;
						}
					}
					seen++;
				}
			}
		}
		int size = (int) Math.min(seen, SAMPLE_SIZE);
		if (numBins <= 1 || size == 0) {
			upperBounds = new long[0];
			return;
		}
		Arrays.sort(sample, 0, size);
		upperBounds = new long[numBins - 1];
		for (int bin = 0; bin < numBins - 1; bin++) {
			upperBounds[bin] = sample[(int) ((long) (bin + 1) * size / numBins)];
		}
	}

	/**
	 * The bin of the timestamp, from 0 to numBins - 1; equal timestamps always share a bin, and a
	 * later timestamp never gets an earlier bin.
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
