/*
 * Splits a series into windows with prepareScoring and scores each window by how sparse its
 * neighbourhood is under a kernel density estimate. First, each window's distance to its K-th
 * nearest other window is found by brute force, and that distance narrows the window's Gaussian
 * bandwidth. A window's density is then the mean of bandwidth-weighted kernel values over all
 * windows. Its score is threshold times the largest density divided by its own density, so denser
 * windows score lower.
 */
package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.Arrays;
import java.util.logging.Logger;

import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.apache.commons.math3.util.FastMath;

public class KNNKDEAnomalyScore extends AnomalyScore {

	private Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	public TimeSeries<Double> score(TimeSeries<Double> input) {

		// Defaults are windows of 12 every 2 ticks, 7 neighbours, threshold 0.1 and bandwidth 1.1.
		return score(input, 12, 2, 7, 0.1, 1.1);

	}

	public TimeSeries<Double> score(TimeSeries<Double> input, int windowSize, int slide, int k, double threshold, double bandwidth) {

		Triple<?, RealMatrix, long[]> triple = null;
		try {

			triple = prepareScoring(input, windowSize, slide);

		} catch (AnomalyScoreException e) {

			logger.info("Data empty or too short");
			return postProcessing(e.getAnomalyScore(), e.getTicks());

		}

		// Unpack the triple since try/catch
		final RealMatrix x = triple.getMiddle();

		final EuclideanDistance dist = new EuclideanDistance();
		// k is capped at the number of other windows.
		final int K = FastMath.max(1, FastMath.min(k, x.getColumnDimension() - 1));
		final double[] k_distances = new double[x.getColumnDimension()];
		final double[] k_smallest = new double[K];
		// Compute distances
		for (int col = 0; col < x.getColumnDimension(); col++) {

			// Initialize k_smallest
			Arrays.fill(k_smallest, Double.POSITIVE_INFINITY);

			// k_smallest stays sorted ascending: each new distance is inserted at its place and
			// the largest entry shifts out, so with K=2 and distances 3, 1, 2 it goes [3,∞],
			// [1,3], [1,2].
			for (int i = 0; i < x.getColumnDimension(); i++) {

				if (i != col) {
					final double dist_val = dist.compute(x.getColumn(col), x.getColumn(i));

					for (int k_ = 0; k_ < K; k_++) {

						if (k_smallest[k_] > dist_val) {
							System.arraycopy(k_smallest, k_, k_smallest, k_ + 1, K - k_ - 1);
							k_smallest[k_] = dist_val;
							break;
						}
					}
				}
			}
			Arrays.sort(k_smallest);
			// After sorting, the last slot holds the K-th smallest distance to another window,
			// which is 2 in the example above.
			k_distances[col] = k_smallest[K - 1];
		}
		double k_distance = 0.;
		k_distance = Arrays.stream(k_distances).average().orElse(0.) * 1.;
		// This reads k_distances[5], or the last window when there are fewer than six.
		logger.info(new StringBuilder().append("k_distance ").append(k_distances[FastMath.min(5, k_distances.length - 1)]).append("  ").append(k_distance).toString());

		final double[] kde = new double[x.getColumnDimension()];
		Arrays.fill(kde, 0.);
		final double[] bandwidths = new double[x.getColumnDimension()];
		Arrays.fill(bandwidths, 0.);
		final double[] density = new double[x.getColumnDimension()];

		logger.info(new StringBuilder().append("Row dimensions: ").append(x.getRowDimension()).toString());
		for (int row = 0; row < x.getColumnDimension(); row++) {

			// A farther K-th neighbour gives a narrower kernel: bandwidth 1.1 with a K-distance of
			// 1 gives 1.1/2/2 = 0.275.
			final double localBandwith = bandwidth / (1 + k_distances[row]) / (1 + k_distances[row]);
			bandwidths[row] = localBandwith;

			final NormalDistribution kernel = new NormalDistribution(null, 0., bandwidths[row]);

			for (int col = 0; col < x.getColumnDimension(); col++) {

				if (row == col) {
					density[col] = 0.;
				}
				// Kernel value at the distance between the two windows, scaled by the squared
				// bandwidth; the pair with row equal to col also lands here, so a window's own
				// kernel value at distance 0 counts.
				density[col] = bandwidths[row] * bandwidths[row] * kernel.density(dist.compute(x.getColumn(col),
						x.getColumn(row)));

			}
			// Mean over every window, including the window itself.
			kde[row] = Arrays.stream(density).sum() / density.length;

		}
		final double d_threshold = threshold * Arrays.stream(kde).max().orElse(0.);

		// The window with the largest density scores threshold; with a maximum of 0.4 and
		// threshold 0.1, a window of density 0.02 scores 0.04/0.02 = 2, and densities below 1e-7
		// are clamped to keep the division finite.
		return postProcessing(Arrays.stream(kde).map(s -> d_threshold / FastMath.max(s, 1E-7)).toArray(), triple.getRight());

	}

}
