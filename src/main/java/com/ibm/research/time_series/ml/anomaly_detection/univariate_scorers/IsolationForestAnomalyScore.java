/*
 * Splits a series into windows with prepareScoring and scores each window by how quickly random
 * trees isolate it, so windows isolated in fewer splits score higher. Scoring runs n_samples_rbm
 * passes. When there is more than one pass, each pass first maps the window matrix through two
 * freshly drawn random layers, and the per-window scores of all passes are averaged. Within a
 * pass, ntrees trees are built, and each window's depth plus a size correction is averaged over
 * those trees. The averaged scores and the window ticks go through postProcessing, while empty or
 * short input returns the scores and ticks carried by the thrown exception.
 */
package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.random.ISAACRandom;
import org.apache.commons.math3.random.SynchronizedRandomGenerator;
import org.apache.commons.math3.util.FastMath;

/**
 * Scores sliding windows of a series by their isolation forest path lengths,
 * optionally after passing them through random projection layers.
 */

public class IsolationForestAnomalyScore extends AnomalyScore {

	/**
	 * Seeded with a fixed value and shared by every instance and thread, so the projection weights
	 * a call receives depend on how many draws earlier calls in the same JVM have already
	 * consumed.
	 */
	private final static SynchronizedRandomGenerator random = new SynchronizedRandomGenerator(new ISAACRandom(42));
	private Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	public TimeSeries<Double> score(TimeSeries<Double> input) {

		// Defaults are windows of 12 values taken every 2 ticks, 100 trees per pass and 20
		// projection passes.
		return score(input, 12, 2, 100, 20);

	}

	public TimeSeries<Double> score(TimeSeries<Double> input, int width, int stride, int ntrees, int n_samples_rbm) {

		Triple<MultiTimeSeries<Long, Double>, RealMatrix, long[]> triple = null;
		try {

			triple = prepareScoring(input, width, stride);

		} catch (AnomalyScoreException e) {

			logger.info("Data empty or too short");
			// prepareScoring throws for data it cannot window; the exception already carries
			// scores and ticks, which pass through the same postProcessing as a normal result.
			return postProcessing(e.getAnomalyScore(), e.getTicks());

		}

		// Unpack the triple since try/catch
		RealMatrix matrix = triple.getMiddle();

		// One entry per window; matrix columns, s, path_lengths and the per-tree depth and size
		// arrays are all indexed by the same window number.
		final int nDataPoints = (int) triple.getLeft().size();
		final int subsamples_size = FastMath.max(256, (int) triple.getLeft().size());

		// Each pass adds its score divided by n_samples_rbm, so s ends as the mean over passes.
		final double[] s = new double[nDataPoints];

		final DecisionTree[] all_trees = new DecisionTree[ntrees];

		for (int ns = 0; ns < n_samples_rbm; ns++) {

			// Every pass restarts from the unprojected matrix, so projections never stack across
			// passes.
			RealMatrix x = matrix;

			logger.fine("Input: " + x.getRowDimension() + ", " + x.getColumnDimension());
			final int n_components_rbm = 100;
			final int n_components_random = 20;

			// With a single pass the trees see the raw windows, and no random layers are drawn.
			if (n_samples_rbm > 1) {

				// Uniform [0,1) weights with width rows, so the window matrix must have width rows
				// (one per value in a window) for the multiplication below to fit.
				final Array2DRowRealMatrix layer1 = new Array2DRowRealMatrix(width, n_components_rbm);
				final double[][] dataRef = layer1.getDataRef();
				for (int row = 0; row < layer1.getRowDimension(); row++) {
					for (int col = 0; col < layer1.getColumnDimension(); col++) {
						dataRef[row][col] = random.nextDouble();
					}
				}

				final Array2DRowRealMatrix layer2 = new Array2DRowRealMatrix(width + n_components_rbm, n_components_random);
				final double[][] dataRef2 = layer2.getDataRef();
				for (int row = 0; row < layer2.getRowDimension(); row++) {
					for (int col = 0; col < layer2.getColumnDimension(); col++) {
						dataRef2[row][col] = random.nextDouble();
					}
				}

				logger.fine(() -> "Layer 1: " + layer1.getRowDimension() + ", " + layer1.getColumnDimension()
						+ "   Layer 2: " + layer2.getRowDimension() + ", " + layer2.getColumnDimension());

				// x is width by windows, so its transpose times layer1 gives one row of 100
				// features per window; tanh is then applied to each entry in place.
				final Array2DRowRealMatrix eval_layer1 = new Array2DRowRealMatrix(x.transpose().multiply(layer1).getData());
				logger.fine(() -> "eval_layer1: " + eval_layer1.getRowDimension() + ", " + eval_layer1
						.getColumnDimension());

				final double[][] dataRef3 = eval_layer1.getDataRef();
				for (int row = 0; row < eval_layer1.getRowDimension(); row++) {
					for (int col = 0; col < eval_layer1.getColumnDimension(); col++) {
						dataRef3[row][col] = FastMath.tanh(dataRef3[row][col]);
					}
				}

				// Each row holds the 100 tanh features followed by that window's raw values,
				// giving 100 + width columns to match layer2's row count.
				final Array2DRowRealMatrix eval_layer2 = new Array2DRowRealMatrix(eval_layer1.getRowDimension(),
						eval_layer1.getColumnDimension() + x.getRowDimension());
				for (int row = 0; row < eval_layer2.getRowDimension(); row++) {
					for (int col = 0; col < eval_layer2.getColumnDimension(); col++) {
						if (col < eval_layer1.getColumnDimension()) {
							eval_layer2.setEntry(row, col, eval_layer1.getEntry(row, col));
						} else {
							eval_layer2.setEntry(row, col, x.getEntry(col - eval_layer1.getColumnDimension(), row));
						}
					}
				}

				// Multiplying by layer2 leaves 20 features per window, and the transpose puts
				// windows back in columns, the layout the trees are built on.
				final Array2DRowRealMatrix trafo_inputs = new Array2DRowRealMatrix(eval_layer2.multiply(layer2).getData());
				x = trafo_inputs.transpose();

			}

			final double[] path_lengths = new double[x.getColumnDimension()];
			Arrays.fill(path_lengths, 0.);

			final List<Integer> l = new ArrayList<>();
			IntStream.range(0, nDataPoints).forEach(l::add);

			for (int t = 0; t < ntrees; t++) {

				int[] random_indices = null;

				if (nDataPoints > subsamples_size) {

					Collections.shuffle(l);
					random_indices = l
							.subList(0, subsamples_size)
							.stream()
							.mapToInt(Integer::intValue)
							.toArray();
				}

				final DecisionTree tree = DecisionTree.createDecisionTree(x, null, true, null, random_indices, 1);

				tree.buildTree(DecisionTree.SPLIT_CRITERION.RANDOM);
				all_trees[t] = tree;

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("iTree " + t + " built");
				}

				for (int z = 0; z < nDataPoints; z++) {

					// Each tree adds the window's depth plus DecisionTree.average_path_length of
					// its size, divided by ntrees, so after the loop the entry holds the mean over
					// trees.
					path_lengths[z] = path_lengths[z]
							+ (tree.depths[z] + DecisionTree
									.average_path_length(tree.sizes[z])) / ntrees;

				}

				logger.fine(() -> " - done - " + path_lengths[0] + ", " + tree.depths[0]);
			}

			// Mean path length over all windows in this pass, used to normalize each window's
			// path.
			final double c = Arrays.stream(path_lengths)
					.average()
					.orElse(0.);

			for (int n = 0; n < nDataPoints; n++) {

				// Score is 2^(-path/c): a window at the mean path scores 0.5, one at half the mean
				// about 0.71, and one at twice the mean 0.25.
				s[n] = s[n] + FastMath
						.pow(2., -(path_lengths[n] / c)) / n_samples_rbm;

			}

		}

		// Pairs the averaged scores with the ticks returned by prepareScoring.
		return postProcessing(s, triple.getRight());

	}

}
