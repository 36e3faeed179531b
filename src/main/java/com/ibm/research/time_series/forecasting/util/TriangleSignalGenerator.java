/*
 * Produces samples of a linear trend plus a triangle-shaped seasonal wave plus non-negative random
 * noise, one value per requested instant.
 */
package com.ibm.research.time_series.forecasting.util;

import java.util.Random;

public class TriangleSignalGenerator extends AbstractSeasonalSignalGenerator implements ISignalGenerator {

	/**
	 * The fixed seed makes the noise repeatable, but each value depends on how many calls came
	 * before, not on the instant.
	 */
	private Random random = new Random(991);

	public TriangleSignalGenerator(double intercept, double slope, int seasonLen, double seasonAmp, double noiseLevel) {
		super(intercept, slope, seasonLen, 0, seasonAmp, noiseLevel);
	}

	@Override
	public double getValue(long instant) {
		double seasonKomponent = 0;
		if (seasonLength > 0) {
			// Rises linearly to seasonAmp at mid-season, then falls back; e.g. seasonLength 10,
			// seasonAmp 5 gives slope 1, so positions 3 and 7 both yield 3.
			long localPosition = instant % seasonLength;
			double localSeasonAmp = (seasonAmp / (seasonLength / 2.0));
			if (localPosition <= (seasonLength / 2.0)) {
				seasonKomponent = localPosition * localSeasonAmp;
			} else {
				localPosition = seasonLength - localPosition;
				seasonKomponent = localPosition * localSeasonAmp;
			}
		}
		// nextDouble lies in [0, 1), so noise only raises values, by less than noiseAmp.
		double noiseKomponent = noiseAmp * random.nextDouble();
		return intercept + slope * instant + seasonKomponent + noiseKomponent;
	}
}
