/*
 * Scores a series with a matrix profile. The series is resampled to its smallest gap between
 * ticks, MatrixProfiles.scrimpPlusPlus computes a profile over windows of windowSize, and each
 * profile value is inverted into a score. Unlike the other scorers, it neither extends
 * AnomalyScore nor uses prepareScoring or postProcessing. Scores are spread evenly over the
 * resampled span. When the smallest gap is zero or resampling would grow the series too much, a
 * single zero at the first tick is returned instead.
 */
package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.core_transforms.general.TimeStats;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.matrix_profile.MatrixProfiles;
import com.ibm.research.time_series.transforms.interpolators.Interpolators;

import java.util.TreeMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class MatrixProfileAnomalyScore {

	public TimeSeries<Double> score(TimeSeries<Double> input) {

		// The default window is 12 values.
		return score(input, 12);

	}

	public TimeSeries<Double> score(TimeSeries<Double> input, int windowSize) {

		final Logger logger = Logger.getLogger(this.getClass().getSimpleName());

		final TimeStats timeSummary = input.reduce(GeneralReducers.describeTime());
		final ObservationCollection ol = input.materialize();
		final double minIAT = timeSummary.minInterArrivalTime();

		final long tsDist = ol.last().getTimeTick() - ol.first().getTimeTick();
		final int tsSize = ol.size();

		// Proceeds only when the smallest gap is nonzero and the span divided by it is at most
		// windowSize times the point count; 100 points over 10000 ticks with a smallest gap of 1
		// give 10000 > 1200, so the fallback runs.
		if (!(minIAT == 0 || (tsDist / minIAT) > windowSize * tsSize)) {

			final long localMinIAT = timeSummary.minInterArrivalTime();
			// Linearly interpolates onto a grid spaced by the smallest gap, with the first
			// observed value passed to Interpolators.linear.
			final TimeSeries<Double> resampledTS = input
					.resample(localMinIAT, Interpolators.linear(input.materialize().first().getValue(), 1, 1));

			final ObservationCollection resampled_ol = resampledTS.materialize();
			final long resampledFirst = resampled_ol.first().getTimeTick();
			final long resampledLast = resampled_ol.last().getTimeTick();

			final AtomicLong counter = new AtomicLong(0);

			final Pair<double[], ?> res = MatrixProfiles.scrimpPlusPlus(resampledTS, windowSize);

			// Only the left array of the profile result is used.
			final double[] res_a = res.left;

			final Map<Long, Double> entries = new TreeMap<>();
			for (int i = 0; i < res_a.length; i++) {
				if (!Double.isNaN(res_a[i])) {

					logger.finest(new StringBuilder().append(" ").append(i).append(" ").append(res_a[i]).toString());

				} else {
					logger.info(new StringBuilder().append(i).toString());
					// A NaN profile value is replaced by 0.1, which becomes a score of 10.
					res_a[i] = 0.1;
				}
				// The score is the reciprocal of the profile value, so smaller profile values give
				// larger scores, and TreeMap keeps the entries in index order for the tick
				// assignment below.
				entries.put((long) i, 1. / res_a[i]);
			}

			final TSBuilder<Double> builder = new TSBuilder<>();
			// The i-th entry gets tick resampledFirst + i·(resampledLast − resampledFirst)/count
			// using integer division, so a span of 1000 over 500 entries places entries 2 ticks
			// apart.
			builder.addAll(entries.entrySet().stream().map(e -> new Observation<>((counter
					.getAndAdd(1) * (resampledLast - resampledFirst) / entries.size()) + resampledFirst,
					e.getValue())).collect(Collectors.toList()));

			return builder.result().toTimeSeries();
		} else {

			logger.severe(() -> "TimestampDist: " + tsDist + ", TimestampSize: " + tsSize + ", WindowSize: " + windowSize + ", Slide: " + 1 + ", MinInterArrivalTime: " + minIAT);
			final TSBuilder<Double> builder = new TSBuilder<>();
			// The fallback is one zero score at the input's first tick.
			builder.add(ol.first().getTimeTick(), 0.);
			return builder.result().toTimeSeries();

		}
	}

}
