/*
 * Carries the parameters of a rejected scoring request and supplies fallback arrays for the result
 * series. An exception built with no arguments reports size zero and returns empty arrays. The
 * detailed constructor returns one score of 0.0 at the first timestamp.
 */
package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

public class AnomalyScoreException extends Exception{

	private static final long serialVersionUID = -6876122733350680939L;
	private final long timestampFirst;
	private final long timestampDist;	
	private final int timeseriesSize;
	private final int windowSize;
	private final int slide;
	private final double minInterArrivalTime;    
	/**
	 * Never assigned, so its single entry stays 0.0.
	 */
	private final double[] anomalyScore = new double[1];
	private final long[] ticks = new long[1];
	
	public AnomalyScoreException() {
		this.timestampFirst = 0;
		this.timestampDist = 0;
		this.timeseriesSize = 0;    
		this.minInterArrivalTime = 0.0;
		this.slide = 0;
		this.windowSize = 0;
	}
	
	public AnomalyScoreException(long timestamp, long timestampDist, int timeseriesSize, int windowSize, int slide, double minInterArrivalTime) {
		super();
		this.timestampFirst = timestamp;
		this.timestampDist = timestampDist;
		this.timeseriesSize = timeseriesSize;
		this.windowSize = windowSize;
		this.slide = slide;
		this.minInterArrivalTime = minInterArrivalTime;
		ticks[0] = timestamp;
	}
	
	public long getFirstTimeStamp() {
		return this.timestampFirst;
	}
	
	/**
	 * A size of zero marks the no-argument constructor, which yields an empty array.
	 */
	public double[] getAnomalyScore() {
		if (timeseriesSize == 0) {
			return new double[0];
		}
		else {
			return anomalyScore;
		}
	}
	
	public long[] getTicks() {
		if (timeseriesSize == 0) {
			return new long[0];
		}
		else {
			return ticks;
		}		
	}
	
	/**
	 * Uses the same fields and format as the severe log line written when prepareScoring rejects a
	 * series.
	 */
	public String asString() {
		return "TimestampDist: "+timestampDist + ", " + "TimestampSize: "+timeseriesSize + ", " + "WindowSize: "+windowSize + ", " + "Slide: "+slide + ", " + "MinInterArrivalTime: "+minInterArrivalTime;
	}
	
}
