/*
 * Builds an equal-frequency histogram whose buckets each hold roughly the same number of
 * observations. reduceSegment finds the value range and counts values into histogramFactor times
 * numBins equal-width fine cells. It then walks the cumulative counts, closing a bucket whenever
 * the next 1/numBins share of the total is reached, and finally counts each observation into the
 * bucket with the greatest lower edge not above it.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.reducers.math.containers.UniformHistogram;

import java.util.Comparator;
import java.util.NavigableMap;
import java.util.TreeMap;

class UniformHistogramTransform extends UnaryReducer<Double, UniformHistogram> {

	private static final long serialVersionUID = -2431941475983836424L;

	private final int numBins;

	private static int histogramFactor;
	static {
		histogramFactor = 100;
	}

	private final int numHistBins;

	UniformHistogramTransform(int numberOfBins) {
		this.numBins = numberOfBins;
		this.numHistBins = histogramFactor * numberOfBins;
	}
	
	@Override
	public Object clone() {
		return new UniformHistogramTransform(this.numBins);
	}

	@Override
	public UniformHistogram reduceSegment(Segment<Double> segment) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		for (Observation<Double> o : segment) {
			min = Math.min(min, o.getValue());
			max = Math.max(max, o.getValue());
		}

		int total = (int) segment.size();

		int[] hist = new int[numHistBins];

		for (Observation<Double> o : segment) {
			// With 200 cells over 0 to 10, the value 2.5 lands in cell 50 and the maximum lands in
			// 200, which the clamp below moves to 199.
			int index = (int) Math.floor(numHistBins * (o.getValue() - min) / (max - min));
			index = Math.max(index, 0);
			index = Math.min(index, numHistBins - 1);
			hist[index]++;
		}

		int accum = 0;
		int uniformBin = 0;

		NavigableMap<Pair<Double, Double>, Integer> distrib = new TreeMap<>(
				Comparator.comparing(p -> (Double) p.left));
		int prev = -1;

		for (int i = 0; i < numHistBins; i++) {
			accum += hist[i];
			double next = 1.0 * (uniformBin + 1) * total / numBins;
			// For numBins 2 and 10 observations the cumulative targets are 5 and then 10.
			if (accum >= (int) Math.floor(next)) {
				int start = prev + 1;
				// The last bucket is stretched one extra cell so its upper edge lies past max.
				int end = i == numHistBins - 1 ? i + 1 : i;

				Pair<Double, Double> bucket = new Pair<>(min + start * (1.0 * (max - min) / numHistBins),
						min + (end + 1) * (1.0 * (max - min) / numHistBins));
				distrib.put(bucket, 0);
				uniformBin++;
				prev = i;
			}

		}

		for (Observation<Double> o : segment) {
			// The comparator ignores the second pair value; for a non-empty segment the first
			// bucket starts at min, so a floor entry exists.
			Pair<Double, Double> bucket = distrib.floorEntry(new Pair<Double, Double>(o.getValue(), -1.0)).getKey();
			distrib.put(bucket, distrib.get(bucket) + 1);
		}

		return new UniformHistogram(distrib);

	}

}
