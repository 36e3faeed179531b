/*
 * Builds a synthetic series value for a time point: a linear trend multiplied by one plus a scaled
 * sine season and uniform noise, so seasonal swings grow with the trend.
 */
package com.ibm.research.time_series.forecasting.util;

import java.util.Random;

public class MultiplicativeSeasonalSignalGenerator extends AbstractSeasonalSignalGenerator implements ISignalGenerator {
	/**
	 * The fixed seed repeats the same noise for each new generator, and every getValue call
	 * advances it, so call order changes the results.
	 */
	private Random noiseSource = new Random(991);

	public MultiplicativeSeasonalSignalGenerator(double intercept, double slope, int seasonLength, int phase,
			double seasonAmp, double noiseAmp) {
		super(intercept, slope, seasonLength, phase, seasonAmp, noiseAmp);
	}

	@Override
	public double getValue(long observedSeconds) {

		// For example, seasonLength 4, phase 0 and time 1 give theta 0.25, so the sine is 1.
		final double theta = ((double) observedSeconds - (phase % seasonLength)) / (double) seasonLength;
		double seasonalValue = Math.sin(theta * (2 * Math.PI));
		seasonalValue = seasonAmp * seasonalValue;
		double value = intercept + ((observedSeconds) * slope);
		// The noise term lies in [0, noiseAmp), so it only raises the multiplier.
		value = (value) * (seasonalValue + 1 + (noiseAmp * noiseSource.nextDouble()));
		return value;
	}

}
