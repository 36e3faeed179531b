package com.ibm.research.time_series.core.io.partitioner;

import java.util.OptionalLong;
import java.util.function.Function;

import unnamed.TimeBinPartitioner;

/**
 * Partitions files by time into the bins of a histogram, so the partitions hold about the same
 * number of lines each.
 */
public class HistogramTimeSeriesPartitioner extends TimeBinPartitioner {

	private final Histogram histogram;

	/**
	 * @param histogram an initialized histogram of the files to partition
	 * @param parser the timestamp parser the histogram was built with
	 */
	public HistogramTimeSeriesPartitioner(Histogram histogram, Function<String, OptionalLong> parser) {
		super(histogram.getNumBins(), parser, histogram.getStartTs(), histogram.getEndTs());
		this.histogram = histogram;
	}

	@Override
	public int getBin(long ts) {
		return histogram.getBin(ts);
	}
}
