package com.ibm.research.time_series.forecasting.util;

import com.ibm.research.time_series.forecasting.timeseries.ITimeline;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.Timeseries;

/**
 * A signal made of a linear trend, a season and noise; subclasses define how they combine in
 * {@link #getValue(long)}.
 */
public abstract class AbstractSeasonalSignalGenerator implements ISignalGenerator {

	protected double intercept;
	protected double slope;
	protected int seasonLength;
	protected int phase;
	protected double seasonAmp;
	protected double noiseAmp;

	public AbstractSeasonalSignalGenerator(double intercept, double slope, int seasonLength, int phase,
			double seasonAmp, double noiseAmp) {
		this.intercept = intercept;
		this.slope = slope;
		this.seasonLength = seasonLength;
		this.phase = phase;
		this.seasonAmp = seasonAmp;
		this.noiseAmp = noiseAmp;
	}

	/**
	 * @return the signal's value at each time of the timeline
	 */
	@Override
	public ITimeseries generateTimeseries(ITimeline timeline) {
		long[] times = timeline.getTimeValues();
		double[] values = new double[times.length];
		for (int i = 0; i < times.length; i++)
			values[i] = getValue(times[i]);
		return new Timeseries(timeline, values);
	}
}
