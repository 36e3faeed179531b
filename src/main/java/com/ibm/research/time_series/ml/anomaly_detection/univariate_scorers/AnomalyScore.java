/*
 * Turns a numeric time series into a matrix of sliding windows for a window-based scorer, and
 * turns per-window scores back into a time series. prepareScoring checks the input, resamples it
 * at its smallest gap between timestamps using linear interpolation, cuts it into windows, and
 * returns the windows, a matrix and one tick per window. A scorer such as COPODAnomalyScore scores
 * each matrix column and passes the scores with those ticks to postProcessing. When the input is
 * rejected, AnomalyScoreException is thrown, and its arrays can be fed to postProcessing instead.
 */
package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.core_transforms.general.TimeStats;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.SegmentTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.interpolators.Interpolators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.util.Pair;

/**
 * Base class for window based univariate anomaly scorers: segments a time
 * series into sliding windows and turns the scores back into a time series.
 *
 */
public abstract class AnomalyScore {
	
	private Logger logger = Logger.getLogger(this.getClass().getSimpleName());
	
	public Triple<MultiTimeSeries<Long,Double>, RealMatrix, long[]> prepareScoring(TimeSeries<Double> timeSeries, final int windowSize, final int slide) throws AnomalyScoreException {
		// Transform the multivariate time series into a multi sub-seasons
		final TimeStats timeSummary = timeSeries.reduce(GeneralReducers.describeTime());
		final ObservationCollection<Double> observations = timeSeries.materialize();
		boolean valid = true;
		// A window needs more than windowSize observations. The no-argument exception thrown here
		// reports size zero, so its arrays are empty and the rebuilt series has no points.
		if (observations.isEmpty() || observations.size() <= windowSize) {
			valid = false;
		}
		if (!valid) {
			throw new AnomalyScoreException();
		}

		final long t0 = observations.first().getTimeTick();
		final long t1 = observations.last().getTimeTick();
		
		logger.info(() -> "Size " + observations.size() + ", start time " + t0 + ", stop time " + t1);
		final AtomicLong nr = new AtomicLong(0);
		final double minInterArrivalTime = timeSummary.minInterArrivalTime();
		final long timestampDist = observations.last().getTimeTick() - observations.first().getTimeTick();
		final int timestampSize = observations.size();
		// Rejects two cases. The first is a zero minimum gap, which means duplicate timestamps.
		// The second is a resampled point count (span divided by minimum gap) above
		// (windowSize/slide) times the observation count, using integer division. For example,
		// with window 12, slide 2 and 100 observations the limit is 600 points, so a span of 1000
		// with a minimum gap of 1 is rejected.
		if ((minInterArrivalTime == 0.0) || ((timestampDist/minInterArrivalTime) > ((windowSize/slide)*timestampSize) )) {
			logger.severe(() -> "TimestampDist: "+timestampDist + ", " + "TimestampSize: "+timestampSize + ", " + "WindowSize: "+windowSize + ", " + "Slide: "+slide + ", " + "MinInterArrivalTime: "+minInterArrivalTime);
			throw new AnomalyScoreException(observations.first().getTimeTick(), timestampDist, timestampSize, windowSize, slide, minInterArrivalTime);
		}
		// Re-sample to align the measurements
		final TimeSeries<Double> aligned = timeSeries.resample(
				timeSummary.minInterArrivalTime(), 
				Interpolators.linear(observations.first().getValue(), 1, 1));
		// Generate MultiSegmentTimeSeries from TimeSeries
		final SegmentTimeSeries segmentedTimeSeries = aligned.segment(windowSize, slide); 
		final MultiTimeSeries<Long, Double> flattenedTimeSeries = segmentedTimeSeries.flatten();	
		
		// Uses a one-element array so the lambda below can advance the counter, since a plain
		// local variable could not be changed inside it.
		final int[] index = {0};
		// Starts with one row per window, in the order the segment map is iterated. The transpose
		// below turns these rows into columns.
		final double[][] arrayFlattedTimeSeries = new double[(int) flattenedTimeSeries.size()][windowSize];
		final long[] ticks = new long[(int) flattenedTimeSeries.size()];
		flattenedTimeSeries.getTimeSeriesMap().entrySet().forEach(entry -> {
			arrayFlattedTimeSeries[index[0]] = Arrays.stream(entry.getValue().materialize().stream().mapToDouble(Observation::getValue).toArray()).toArray();
			// The window's tick is the mean of its timestamps, cut down to a long. For example,
			// ticks 10, 20, 30 and 40 give 25.
			final double avg = entry.getValue().materialize().stream().mapToLong(Observation::getTimeTick).average().orElse(0);
			long avgInt = (long) avg;
			ticks[index[0]] = avgInt;
			index[0]++;
		});
		// After the transpose, row j holds the j-th value of every window and column i is window
		// i. This matches the scorer's getRow(position) and getEntry(position, window) calls, and
		// lines up with ticks[i].
		final RealMatrix matrixFlattedTimeSeries = (new Array2DRowRealMatrix(arrayFlattedTimeSeries)).transpose();	
		return new ImmutableTriple<>(flattenedTimeSeries, matrixFlattedTimeSeries, ticks);	
	}
	
	/**
	 * Pairs score i with ticks[i], so ticks must be at least as long as reducedInput.
	 */
	protected TimeSeries<Double> postProcessing(final double[] reducedInput, final long[] ticks) {
		final List<Pair<Long,Double>> res = new ArrayList<>();
		for (int i = 0; i < reducedInput.length; i++) {
			res.add(new Pair<>(ticks[i], reducedInput[i]));
		}	
		logger.info(() -> "Size " + res.size() + "   " + reducedInput.length);
		final TSBuilder<Double> resolvedTimeSeries = new TSBuilder<>();
		resolvedTimeSeries.addAll(res.stream()
				.map(ele -> new Observation<>(ele.getFirst(), ele.getSecond()) )
				.collect(Collectors.toList()));	
		final TimeSeries<Double> timeSeries = resolvedTimeSeries.result().toTimeSeries(); 
		return timeSeries;
	}
	
	/**
	 * Ignores the map keys and builds observations only from each pair's tick and value.
	 */
	static TimeSeries<Double> toTimeSeries2(final Map<?, Pair<Long, Double>> observations) {
		final TSBuilder<Double> resolvedTimeSeries = new TSBuilder<>();
		resolvedTimeSeries.addAll(observations.entrySet().stream()
				.map(ele -> new Observation<>(ele.getValue().getFirst(), ele.getValue().getSecond()) )
				.collect(Collectors.toList()));	
		final TimeSeries<Double> timeSeries = resolvedTimeSeries.result().toTimeSeries();
		return timeSeries;
	}

}
