/*
 * Trains the simple baseline forecasters on 20 samples of a slightly wiggling line and checks one-
 * and three-step forecasts, bounds and error estimates: two linear fits, averaging over all
 * samples and over a window of 4, last value, and exponential growth. It checks that a clone of
 * the windowed mean keeps its own window. The timestamped linear regression and averaging variants
 * are fed the same values at times 1000, 1010, ... and asked for forecasts at given times.
 */
package com.ibm.research.time_series.forecasting.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.algorithms.exponential.ExponentialForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.internal.LastValueAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;

import org.junit.jupiter.api.Test;

class BaselinesTest {

	static IForecastingAlgorithm parse(String spec) {
		return AlgorithmParser.INSTANCE.parseInstances(spec).get(0);
	}

	/** 5 + 2t with a small alternating wiggle. */
	static double line(int t) {
		// The wiggle alternates +0.1 on even t and -0.1 on odd t. So t = 19 gives 42.9, the last
		// value, and the 20 values from t = 0 average 5 + 2 * 9.5 = 24 with the wiggles
		// cancelling.
		return 5 + 2 * t + (t % 2 == 0 ? 0.1 : -0.1);
	}

	@Test
	void regularBaselinesForecastAhead() {
		IRegularOnlineAlgorithm[] algs = { (IRegularOnlineAlgorithm) parse("RegularLinear"), (IRegularOnlineAlgorithm) parse("RegularLinear(10)"),
				(IRegularOnlineAlgorithm) parse("RegularAveraging"), (IRegularOnlineAlgorithm) parse("RegularAveraging(4)"),
				new LastValueAlgorithm(), new ExponentialForecastingAlgorithm() };
		for (IRegularOnlineAlgorithm alg : algs)
			for (int t = 0; t < 20; t++)
				alg.updateModel(alg instanceof ExponentialForecastingAlgorithm ? 3 * Math.exp(0.1 * t) * (1 + (line(t) - 5 - 2 * t) / 10) : line(t));
		// steps 1 and 3 ahead: the lines, the mean of all / of the last 4, the last value, 3 e^(0.1 t)
		double[][] expected = { { 45, 49 }, { 45, 49 }, { 24, 24 }, { 40, 40 }, { 42.9, 42.9 }, { 3 * Math.exp(2), 3 * Math.exp(2.2) } };
		for (int i = 0; i < algs.length; i++) {
			IRegularOnlineAlgorithm alg = algs[i];
			assertEquals(expected[i][0], alg.forecastAhead(1), 0.2, alg.getAlgorithmName());
			assertEquals(expected[i][1], alg.forecastAhead(3), 0.2, alg.getAlgorithmName());
			double[] b = alg.boundsAhead(1, 0.95);
			assertTrue(b[0] < alg.forecastAhead(1) && alg.forecastAhead(1) < b[1], alg.getAlgorithmName());
		}
		// the error of the line is tiny, that of the mean is large
		assertTrue(algs[0].errorAhead(1) < 0.1 && algs[2].errorAhead(1) > 10);
		assertEquals(0.1, ((ExponentialForecastingAlgorithm) algs[5]).getW(), 0.005);
		// a copy of the windowed mean keeps its own window
		RegularAveraging copy = ((RegularAveraging) algs[3]).clone();
		for (int t = 0; t < 4; t++)
			copy.updateModel(100);
		assertEquals(100, copy.forecastAhead(1), 1e-9);
		assertEquals(40, algs[3].forecastAhead(1), 0.2);
	}

	@Test
	void timestampedBaselinesForecastAt() {
		IOnlineAlgorithm[] algs = { (IOnlineAlgorithm) parse("LinearRegression"), (IOnlineAlgorithm) parse("Averaging"),
				(IOnlineAlgorithm) parse("Averaging(4)") };
		long[] times = new long[20];
		double[] values = new double[20];
		// The cast applies to the parenthesised difference, so the argument is (10 t) / 10 = t and
		// each time 1000 + 10 t carries line(t).
		for (int t = 0; t < 20; t++)
			values[t] = line((int) ((times[t] = 1000 + 10 * t) - 1000) / 10);
		for (IOnlineAlgorithm alg : algs)
			alg.updateModel(times, values);
		// 2 per 10 time units
		assertEquals(49, algs[0].forecastAt(1220), 0.05);
		// The full mean is 24 whatever time is asked; the windowed mean is the 40 of the last 4
		// values.
		assertEquals(24, algs[1].forecastAt(5000), 1e-9);
		assertEquals(40, algs[2].forecastAt(1200), 1e-9);
	}
}
