/*
 * Decomposes a series by moving averages into trend, season and residual, additively and
 * multiplicatively. It checks the season and level recovered, the trimming to whole seasons, the
 * undefined trend at the ends and zero or unit residuals. A series too short for the period leaves
 * the decomposition uninitialised.
 */
package com.ibm.research.time_series.forecasting.algorithms.decomposition;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MADecompositionTest {

	@Test
	void splitsTrendSeasonAndResidual() {
		// The four seasonal terms add up to 0, so a trend line plus this season splits back
		// exactly.
		double[] season = { 2, -1, 0.5, -1.5 };
		double[] y = new double[26];
		for (int t = 0; t < y.length; t++)
			y[t] = 5 + 0.5 * t + season[t % 4];
		// 26 samples with period 4 are cut to 24, six whole seasons.
		MADecomposition additive = new MADecomposition(y, 4);
		assertTrue(additive.isInitialized());
		assertFalse(additive.isMultiplicative());
		assertArrayEquals(season, additive.getSeasonal(), 1e-9);
		// The level is the intercept 5 of the trend line.
		assertEquals(5, additive.getLevel(), 1e-9);
		// the data is cut to whole seasons; the centred average has no value at the ends
		assertEquals(24, additive.getTrend().length);
		assertTrue(Double.isNaN(additive.getTrend()[0]));
		// Index 10 has trend 5 + 5 = 10 and no residual.
		assertEquals(5 + 0.5 * 10, additive.getTrend()[10], 1e-9);
		assertEquals(0, additive.getResiduals()[10], 1e-9);

		double[] factors = { 1.2, 0.9, 1.1, 0.8 };
		for (int t = 0; t < y.length; t++)
			y[t] = 100 * factors[t % 4];
		MADecomposition multiplicative = new MADecomposition(y, 4, true);
		assertTrue(multiplicative.isMultiplicative());
		assertArrayEquals(factors, multiplicative.getSeasonal(), 1e-9);
		assertEquals(1, multiplicative.getResiduals()[10], 1e-9);

		// Seven zeros with period 4 are too few: the decomposition is not initialised and
		// getSeasonal returns null.
		MADecomposition tooShort = new MADecomposition(new double[7], 4);
		assertFalse(tooShort.isInitialized());
		assertNull(tooShort.getSeasonal());
	}
}
