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

import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

/**
 * Scores a time series with a minimum covariance determinant estimate over its sliding windows.
 */
public class FastMCDAnomalyScore extends AnomalyScore {
	
	/**
	 * Another high level constructor
	 */
	public FastMCDAnomalyScore() {
		Logger.getLogger(this.getClass().getSimpleName());
	}
	
	/**
 	 * @param numbers
	 * @return score for each vector in data
	 */
	public TimeSeries<Double> score(TimeSeries<Double> numbers) {
		// Defaults: 12 ticks per window, support fraction 0.5, tolerance 0.0001.
		return score(numbers, 12, 2, 0.5, 0.0001);
	}

	/**
 	 * @param numbers
 	 * @param ticksToKeep
 	 * @param upToConcurrent
 	 * @param supportFraction
 	 * @param tolerance
	 * @return score for each vector in data
	 */
	public TimeSeries<Double> score(TimeSeries<Double> numbers, int ticksToKeep, int upToConcurrent, double supportFraction, double tolerance) {
		Triple time2MultiRealMatrix = null;
		
		try {
			time2MultiRealMatrix = prepareScoring(numbers, ticksToKeep, upToConcurrent);
		} catch (AnomalyScoreException e1) {   
			// The exception carries finished scores and ticks, which are post-processed and
			// returned instead of training.
			return postProcessing(e1.getAnomalyScore(), e1.getTicks());
		} 
		MultiTimeSeries multiTS = (MultiTimeSeries) time2MultiRealMatrix.getLeft();
		RealMatrix dataMatrix = (RealMatrix) time2MultiRealMatrix.getMiddle();
    	List<RealVector> dataInputPoints = new ArrayList<RealVector>();
    	// Each column of the data matrix is one window, used as a point to fit.
    	for (int i = 0; i < dataMatrix.getColumnDimension(); i++) {
    		dataInputPoints.add(new ArrayRealVector(dataMatrix.getColumn(i)));
    	}
    	
    	MinCovDet covariance = new MinCovDet();
    	covariance.setHyperparms(supportFraction, tolerance);
    	covariance.train(dataInputPoints);
		// score each window and keep its middle time tick
    	@SuppressWarnings("rawtypes")
		Map retts = multiTS.reduce((UnaryMapFunction<BoundTimeSeries<Double>, Pair<Long, Double>>) bts -> {
			double[] values = bts.stream().mapToDouble(Observation::getValue).toArray();
			long[] ticks2 = bts.stream().mapToLong(Observation::getTimeTick).toArray();
			Double kVal = covariance.score(new ArrayRealVector(values));
			// The score is stamped with the window's middle tick; with 12 ticks that is index 6.
			return new Pair<Long, Double>(ticks2[ticksToKeep/2], kVal);
		});
		@SuppressWarnings("unchecked")
		TimeSeries<Double> reorder = toTimeSeries2(retts);
		return reorder;
	}


	



}
