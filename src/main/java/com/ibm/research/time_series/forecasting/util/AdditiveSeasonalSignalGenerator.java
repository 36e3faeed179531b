package com.ibm.research.time_series.forecasting.util;

import java.util.Random;

/**
 * Linear trend plus a sine season plus uniform noise.
 */
public class AdditiveSeasonalSignalGenerator extends AbstractSeasonalSignalGenerator implements ISignalGenerator {
	/**
	 * Fixed seed, as in the other generators, so each instance's noise repeats.
	 */
	private Random noiseSource = new Random(991);

	public AdditiveSeasonalSignalGenerator(double intercept, double slope, int seasonLength, int phase,
			double seasonAmp, double noiseAmp) {
		super(intercept, slope, seasonLength, phase, seasonAmp, noiseAmp);
	}

	@Override
	public double getValue(long time) {
		double seasonalValue = 0;
		if (seasonLength > 0) {
			final double theta = ((double) time - (phase % seasonLength)) / (double) seasonLength;
			seasonalValue = seasonAmp * Math.sin(theta * (2 * Math.PI));
		}
		return intercept + time * slope + seasonalValue + noiseAmp * noiseSource.nextDouble();
	}
}
