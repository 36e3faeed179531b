/*
 * Trains BATS and BATSAlgorithmPlus, both parsed from specification strings, on a series whose
 * seasonal swing grows with its level. It checks their three-step forecasts, 95% bounds and error
 * estimates. It also checks that Box-Cox transforms invert for several lambdas and that the parser
 * rejects malformed BATS arguments.
 */
package com.ibm.research.time_series.forecasting.algorithms.BATS;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;
import com.ibm.research.time_series.forecasting.util.parsing.ParseException;

import org.junit.jupiter.api.Test;

class BATSTest {

	/** A growing series whose season scales with the level: additive after a log. */
	static double series(int t) {
		// The log of this value is 2 + 0.01 t + 0.3 sin(2 pi t / 12), a trend plus an additive
		// season of 12, so a Box-Cox lambda of 0 turns it into the additive form.
		return Math.exp(2 + 0.01 * t + 0.3 * Math.sin(2 * Math.PI * t / 12));
	}

	static IRegularOnlineAlgorithm trained(String spec) {
		// parseInstances returns a list; only its first instance is used.
		IRegularOnlineAlgorithm alg = (IRegularOnlineAlgorithm) AlgorithmParser.INSTANCE.parseInstances(spec).get(0);
		// 96 samples are 8 seasons of 12 ending at index 95, so forecastAhead(3) targets index 98.
		for (int t = 0; t < 96; t++)
			alg.updateModel(series(t));
		return alg;
	}

	@Test
	void boxCoxModelsForecastAMultiplicativeSeason() {
		IRegularOnlineAlgorithm bats = trained("BATSAlgorithm(true,[12],48)");
		IRegularOnlineAlgorithm plus = trained("BATSAlgorithmPlus(true,[12],48)");
		assertInstanceOf(BATSAlgorithmPlus.class, plus);
		for (IRegularOnlineAlgorithm alg : new IRegularOnlineAlgorithm[] { bats, plus }) {
			assertTrue(alg.isInitialized());
			double f = alg.forecastAhead(3);
			// Both variants must land within 5% of the true value and keep both it and the
			// forecast inside the bounds; the Plus variant is then held to 0.01 absolute.
			assertEquals(series(98), f, 0.05 * series(98));
			double[] b = alg.boundsAhead(3, 0.95);
			assertTrue(b[0] <= f && f <= b[1] && b[0] <= series(98) && series(98) <= b[1]);
			assertTrue(alg.errorAhead(3) >= 0);
		}
		assertEquals(series(98), plus.forecastAhead(3), 0.01);
	}

	@Test
	void boxCoxRoundTripsAndFactoryChecksItsArguments() {
		double[] x = { 1, 2, 5, 10 };
		for (double lambda : new double[] { 0, 0.5, 1 })
			assertArrayEquals(x, BoxCox.itransform(BoxCox.transform(x, lambda), lambda), 1e-9);
		assertEquals(Math.log(5), BoxCox.transform(5, 0), 1e-12);
		// Too few arguments, and a season given without brackets, both raise ParseException.
		assertThrows(ParseException.class, () -> AlgorithmParser.INSTANCE.parseInstances("BATSAlgorithm(true)"));
		assertThrows(ParseException.class, () -> AlgorithmParser.INSTANCE.parseInstances("BATSAlgorithm(true,12,48)"));
	}
}
