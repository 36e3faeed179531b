/*
 * Splits a series into windows with prepareScoring, clusters the window vectors with k-means++,
 * and scores each window by its Euclidean distance to the nearest centre among the larger
 * clusters. Clusters are ranked by size. The cut between large and small clusters is the earlier
 * of two ranks: where the running size total passes alpha times the window count, and where size
 * drops by more than a factor beta between neighbouring ranks. Each score is keyed by the middle
 * tick of its window, and the resulting map is turned into a series by toTimeSeries2.
 */
package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.DoublePoint;
import org.apache.commons.math3.ml.clustering.KMeansPlusPlusClusterer;
import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.util.FastMath;
import org.apache.commons.math3.util.Pair;

public class KMeansAnomalyScore extends AnomalyScore {

	private Logger logger = Logger.getLogger(this.getClass().getSimpleName());

	public TimeSeries<Double> score(TimeSeries<Double> input) {

		// Defaults are windows of 12 values every 6 ticks, alpha 0.9 and beta 5.
		return score(input, 12, 6, 0.9, 5);

	}

	public TimeSeries<Double> score(TimeSeries<Double> input, int windowSize, int slide, double alpha, double beta) {

		MultiTimeSeries<?, Double> clusterTimeSeries = null;
		try {

			final Triple<MultiTimeSeries<Long, Double>, ?, long[]> triple = prepareScoring(input, windowSize, slide);
			clusterTimeSeries = triple.getLeft();

		} catch (AnomalyScoreException e) {

			// Empty or short input returns the exception's scores and ticks through
			// postProcessing, without clustering.
			return postProcessing(e.getAnomalyScore(), e.getTicks());

		}

		final List<DoublePoint> clusterInput = new ArrayList<>();

		// One point per window, built from the window's values in order.
		clusterTimeSeries.getTimeSeriesMap().entrySet().forEach(entry -> {
			clusterInput.add(new DoublePoint(entry.getValue().materialize().stream()
					.mapToDouble(Observation::getValue).toArray()));
		});

		// The cluster count grows with the cube root of the window count: 100 windows give 3 ×
		// 100^0.3333 ≈ 13.9, floored to 13.
		final int clusterNumber_k_means = (int) FastMath.floor(3 * FastMath.pow(clusterTimeSeries.size(), 0.3333));
		logger.info(() -> "clusterInput size: " + clusterInput.size() + ", expected number of clusters " + clusterNumber_k_means);

		// Runs up to 10000 iterations with an unseeded generator, so cluster assignments and
		// scores can differ between runs on the same input.
		final KMeansPlusPlusClusterer<DoublePoint> clusterer = new KMeansPlusPlusClusterer<>(clusterNumber_k_means,
				10000, new EuclideanDistance(), new JDKRandomGenerator());
		final List<CentroidCluster<DoublePoint>> clusterResults = clusterer.cluster(clusterInput);

		// Cluster indices ordered by point count, largest first, so indices[r] is the cluster at
		// rank r.
		final int[] indices = IntStream.range(0, clusterResults.size())
				.boxed().sorted((integer, integer1) -> clusterResults.get(integer1).getPoints().size()
						- clusterResults.get(integer).getPoints().size())
				.mapToInt(integer -> integer)
				.toArray();

		final double alpha_ = alpha * clusterTimeSeries.size();
		logger.info(new StringBuilder().append("Alpha: ").append(alpha_).append("   Beta: ").append(beta).toString());
		double alpha_sum = 0;
		int alphaIndex = 0;

		// alphaIndex stops at the rank where the running total first exceeds alpha_, or reaches
		// the cluster count if it never does; with 100 windows, alpha 0.9 and sizes 50, 30, 15, 5
		// the totals are 50, 80, 95, so alphaIndex is 2.
		for (alphaIndex = 0; alphaIndex < clusterResults.size(); alphaIndex++) {

			alpha_sum += clusterResults.get(indices[alphaIndex]).getPoints().size();
			logger.info(new StringBuilder().append("Alpha_Sum: ").append(alpha_sum).toString());
			if (alpha_sum > alpha_) {
				break;
			}

		}
		logger.info(new StringBuilder().append("Alpha index ").append(alphaIndex).toString());

		double beta_last = 0;
		double beta_current = 0;
		int betaIndex = 0;

		// betaIndex stops at the first rank whose cluster is more than beta times smaller than the
		// one before it, or at the cluster count; with sizes 50, 30, 15, 5 and beta 5 the ratios
		// 1.7, 2 and 3 never exceed 5, so betaIndex is 4.
		for (betaIndex = 0; betaIndex < clusterResults.size(); betaIndex++) {

			beta_last = beta_current;
			beta_current = clusterResults.get(indices[betaIndex]).getPoints().size();
			logger.info(betaIndex + "  ,  " + beta_last + " , " + beta_current);
			if (beta_last > 0 && beta < beta_last / beta_current) {
				break;
			}

		}

		// The smaller cut is used, and the beta cut is used when alphaIndex is 0; in the example 4
		// is not below 2, so only the two largest clusters serve as reference centres.
		int firstSmallCluster = 0;
		if (betaIndex < alphaIndex) {
			firstSmallCluster = betaIndex;
		} else if (alphaIndex > 0) {
			logger.info(new StringBuilder().append("1").append(alphaIndex).toString());
			firstSmallCluster = alphaIndex;
		} else if (alphaIndex == 0) {
			logger.info(new StringBuilder().append("2").append(betaIndex).toString());
			firstSmallCluster = betaIndex;
		}

		final int firstSmallCluster_ = firstSmallCluster;

		logger.info(new StringBuilder().append("First small cluster at ").append(firstSmallCluster_).toString());

		final Map<?, Pair<Long, Double>> output = clusterTimeSeries.reduce(
				(UnaryMapFunction<BoundTimeSeries<Double>, Pair<Long, Double>>) bts -> {

			// Stays Double.MAX_VALUE when firstSmallCluster_ is 0, because no centre is then
			// compared.
			double minDist = Double.MAX_VALUE;
			final EuclideanDistance dist = new EuclideanDistance();

			final DoublePoint dp = new DoublePoint(bts.stream().mapToDouble(Observation::getValue).toArray());
			final long[] ticks = bts.stream().mapToLong(Observation::getTimeTick).toArray();

			for (int cl = 0; cl < clusterResults.size(); cl++) {

				final List<DoublePoint> pointsOfCluster = clusterResults.get(cl).getPoints();
				if (pointsOfCluster.contains(dp)) {
					break;

				}

			}

			// distance to the nearest of the clusters before the first small one
			for (int cl = 0; cl < firstSmallCluster_; cl++) {

				minDist = Math.min(minDist, dist.compute(dp.getPoint(), clusterResults.get(indices[cl]).getCenter().getPoint()));

			}

			// The score sits at the window's middle tick, for example index 6 of a 12-tick window.
			return new Pair<Long, Double>(ticks[ticks.length / 2], (minDist));
		});

		return toTimeSeries2(output);

	}

}
