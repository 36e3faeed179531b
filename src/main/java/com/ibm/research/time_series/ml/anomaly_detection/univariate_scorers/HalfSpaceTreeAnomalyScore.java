package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.logging.Logger;

import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.linear.RealMatrix;

/** Builds ensemble algorithm that operates on univariate 
 * 
 * Uses k ensemble models, each an array of DecisionTrees, take data and create each feature random in some range with uniform random get(), then 
 * build two spaces in each ensemble, then keep record of each halfspace of scored data and take the one with lesser population relative to big space 
 * as anomaly score.
  * 
 */
public class HalfSpaceTreeAnomalyScore extends AnomalyScore {
	private HalfSpaceTreesState state = null;
	private Logger logger = Logger.getLogger(this.getClass().getSimpleName());
			
	/**
	 * @param numbers
	 * @param minValue
	 * @param maxValue
	 * @return anomaly score per time tick
	 */
	public TimeSeries<Double> score(TimeSeries<Double> numbers, int minValue, int maxValue){
		// Defaults: 12 ticks per window, 400 trees and a mass window of 300.
		return score(numbers, 12, 2, minValue, maxValue, 400, 300);
	}
	
	/** does not score in case at least 2k numbers cannot be accumulated
	 * @param timeSeries   Assumes increases in time
	 * @param ticksToKeep  consides at least k future numbers 
	 * @param upToConcurrent
	 * @param minValue
	 * @param maxValue
	 * @param numTrees 
	 * @param windowSize 
	 * @return anomaly score per time tick
	 */
	public TimeSeries<Double> score(TimeSeries<Double> timeSeries, int ticksToKeep, int upToConcurrent, int minValue, int maxValue, int numTrees, int windowSize){
		// A fresh state on every call, so masses never carry over between series.
		state = new HalfSpaceTreesState(minValue, maxValue, ticksToKeep, numTrees, windowSize);
		Triple time2MultiRealMatrix = null;
		try {
			time2MultiRealMatrix = prepareScoring(timeSeries, ticksToKeep, upToConcurrent);
		} catch (AnomalyScoreException e1) {   
			return postProcessing(e1.getAnomalyScore(), e1.getTicks());
		} 
		
		MultiTimeSeries collapsed = (MultiTimeSeries) time2MultiRealMatrix.getLeft();
		RealMatrix dataMatrix = (RealMatrix) time2MultiRealMatrix.getMiddle();
		double[] score = new double[dataMatrix.getColumnDimension()];
		
		// grab each vector and update the model, then score each point and write down
		logger.info("update and score");
		// Order matters: each column updates the masses before the next one is scored.
		for (int i = 0; i < score.length; i++) {
			score[i] = state.scoreVector(dataMatrix.getColumn(i));
		}
		// The right element of the triple holds the ticks for the scores.
		return postProcessing(score, (long[]) time2MultiRealMatrix.getRight());
	}
}
