/*
 * Builds a regular GARCH model of order 1 from explicit parameters and checks that its volatility
 * forecast is the square root of the variance recurrence. It checks one shock's effect on the next
 * variance, the multi-step forecast, and that missing or out-of-range coefficients make
 * construction throw.
 */
package com.ibm.research.time_series.forecasting.algorithms.GARCH;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GarchTest {

	@Test
	void varianceRecurrenceForecastsVolatility() {
		// sigma^2(t+1) = 0.1 + 0.2 e(t)^2 + 0.7 sigma^2(t), with e = 1 and sigma^2 = 0.5
		RegularGARCHAlgorithm garch = new RegularGARCHAlgorithm(0.1, new double[] { 0.7 }, new double[] { Math.sqrt(0.5) },
				new double[] { 0.2 }, new double[] { 1 });
		assertTrue(garch.isInitialized());
		assertEquals(1, garch.getSigmaOrderP());
		// 0.1 + 0.2 * 1^2 + 0.7 * 0.5 = 0.65.
		assertEquals(Math.sqrt(0.65), garch.forecastAhead(1), 1e-12);
		// a shock of 2 raises the next variance: 0.1 + 0.2 * 4 + 0.7 * 0.65
		garch.updateModel(2);
		// 0.1 + 0.8 + 0.455 = 1.355.
		assertEquals(Math.sqrt(1.355), garch.forecastAhead(1), 1e-12);
		// further steps feed the forecast back: 0.1 + 0.9 * 1.355
		assertEquals(Math.sqrt(0.1 + 0.9 * 1.355), garch.forecastAhead(2), 1e-12);
		// Asking two steps ahead does not change the state, so the one-step forecast is unchanged.
		assertEquals(Math.sqrt(1.355), garch.forecastAhead(1), 1e-12);
		assertThrows(RuntimeException.class, () -> new RegularGARCHAlgorithm(0.1, null, null, null, null));
		// A coefficient of 1.5 with no error terms is rejected as well as all-null inputs.
		assertThrows(RuntimeException.class, () -> new RegularGARCHAlgorithm(0.1, new double[] { 1.5 }, new double[] { 1 }, null, null));
	}
}
