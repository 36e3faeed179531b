/*
 * Trains each Holt-Winters variant (additive, additive plus, multiplicative, multiplicative plus
 * and robust additive) on 96 samples of a trending seasonal series of matching form. It checks
 * forecasts across the next season with a tolerance per variant and that 95% bounds contain the
 * one-step forecast. Further tests check that bounds widen with noise, horizon and confidence,
 * that the robust variant converges on a clean series, and that it resists one outlier.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;

import java.util.function.IntToDoubleFunction;

import org.junit.jupiter.api.Test;

class HoltWintersTest {

	/** Level 20, trend 0.1 per step, a season of 12 with amplitude 3 (or 15% of the level). */
	static double additive(int t) {
		return 20 + 0.1 * t + 3 * Math.sin(2 * Math.PI * t / 12);
	}

	static double multiplicative(int t) {
		// The seasonal swing is 15% of the current level, so it grows with the trend.
		return (20 + 0.1 * t) * (1 + 0.15 * Math.sin(2 * Math.PI * t / 12));
	}

	@Test
	void eachVariantForecastsTheSeasonWithBounds() {
		// The first three slots are filled from the specification strings below; the last two are
		// built directly.
		IRegularOnlineAlgorithm[] algs = { null, null, null, new HWSMultiplicativePlus(false, 12, 2, false), new RobustHWSAdditive(false, 12, 2) };
		String[] specs = { "HWSAdditive(12)", "HWSAdditivePlus(12)", "HWSMultiplicative(12)" };
		for (int i = 0; i < specs.length; i++)
			algs[i] = (IRegularOnlineAlgorithm) AlgorithmParser.INSTANCE.parseInstances(specs[i]).get(0);
		for (IRegularOnlineAlgorithm alg : algs) {
			String name = alg.getAlgorithmName();
			// HWSMultiplicativePlus also starts with HWSMultiplicative, so both multiplicative
			// variants get the multiplicative series.
			IntToDoubleFunction series = name.startsWith("HWSMultiplicative") ? HoltWintersTest::multiplicative : HoltWintersTest::additive;
			for (int t = 0; t < 96; t++)
				alg.updateModel(series.applyAsDouble(t));
			assertEquals(96, alg.getSampleCount(), name);
			// the additive models fit exactly, the others closely (the robust one starts from
			// medians, whose offset its small seasonal gain keeps)
			double tolerance = name.startsWith("HWSAdditive") ? 1e-6 : name.startsWith("Robust") ? 1.5 : 0.25;
			// h takes 1, 6 and 11, targeting indices 96, 101 and 106; horizons beyond 1 allow six
			// times the tolerance.
			for (int h = 1; h <= 12; h += 5)
				assertEquals(series.applyAsDouble(95 + h), alg.forecastAhead(h), h == 1 ? tolerance : 6 * tolerance, name + " h=" + h);
			double[] b = alg.boundsAhead(1, 0.95);
			assertTrue(b[0] <= alg.forecastAhead(1) && alg.forecastAhead(1) <= b[1], name);
		}
	}

	@Test
	void boundsWidenWithNoiseHorizonAndConfidence() {
		HWSAdditive alg = new HWSAdditive(false, 12, 2);
		for (int t = 0; t < 96; t++)
			alg.updateModel(additive(t) + ((t * 7919) % 13 - 6) * 0.1);
		double[] b1 = alg.boundsAhead(1, 0.95), b6 = alg.boundsAhead(6, 0.95);
		// The one-step band must be wider than 0.1 and the six-step band wider still; the 99%
		// upper bound must exceed the 95% one.
		assertTrue(b1[1] - b1[0] > 0.1 && b6[1] - b6[0] > b1[1] - b1[0]);
		assertTrue(alg.boundsAhead(1, 0.99)[1] > b1[1]);
	}

	@Test
	void robustVariantConvergesOnACleanSeries() {
		// four seasons, over which the repeated-median trend of the start is exact
		RobustHWSAdditive robust = new RobustHWSAdditive(false, 12, 4);
		for (int t = 0; t < 96; t++)
			robust.updateModel(additive(t));
		assertEquals(additive(96), robust.forecastAhead(1), 1e-6);
	}

	@Test
	void robustVariantIgnoresAnOutlier() {
		RobustHWSAdditive robust = new RobustHWSAdditive(false, 12, 2);
		// Index 60 gets an outlier of 30 on top of a wiggle of at most 0.3; the forecast for index
		// 62 must stay within 1 of the clean value.
		for (int t = 0; t < 62; t++)
			robust.updateModel(additive(t) + 0.3 * Math.sin(1.7 * t) + (t == 60 ? 30 : 0));
		// the scale estimate clips the outlier to a few standard errors
		assertEquals(additive(62), robust.forecastAhead(1), 1.0);
	}
}
