package com.ibm.research.time_series.forecasting.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
		return 5 + 2 * t + (t % 2 == 0 ? 0.1 : -0.1);
	}

	static void assertBounded(IRegularOnlineAlgorithm alg, int h) {
		double f = alg.forecastAhead(h);
		double[] b = alg.boundsAhead(h, 0.95);
		assertTrue(b[0] < f && f < b[1], alg.getAlgorithmName() + " " + f + " " + b[0] + ".." + b[1]);
	}

	@Test
	void regularBaselinesForecastAhead() {
		IRegularOnlineAlgorithm linear = (IRegularOnlineAlgorithm) parse("RegularLinear");
		IRegularOnlineAlgorithm windowedLinear = (IRegularOnlineAlgorithm) parse("RegularLinear(10)");
		IRegularOnlineAlgorithm average = (IRegularOnlineAlgorithm) parse("RegularAveraging");
		IRegularOnlineAlgorithm windowedAverage = (IRegularOnlineAlgorithm) parse("RegularAveraging(4)");
		IRegularOnlineAlgorithm last = new LastValueAlgorithm();
		for (IRegularOnlineAlgorithm alg : new IRegularOnlineAlgorithm[] { linear, windowedLinear, average, windowedAverage, last })
			for (int t = 0; t < 20; t++)
				alg.updateModel(line(t));
		assertEquals(45, linear.forecastAhead(1), 0.05);
		assertEquals(49, linear.forecastAhead(3), 0.05);
		assertEquals(45, windowedLinear.forecastAhead(1), 0.05);
		assertEquals(24, average.forecastAhead(1), 1e-9);
		assertEquals(40, windowedAverage.forecastAhead(5), 1e-9);
		assertEquals(42.9, last.forecastAhead(7), 1e-9);
		for (IRegularOnlineAlgorithm alg : new IRegularOnlineAlgorithm[] { linear, average, windowedAverage, last })
			assertBounded(alg, 1);
		// the error of the line is tiny, that of the mean is large
		assertTrue(linear.errorAhead(1) < 0.1 && average.errorAhead(1) > 10);

		ExponentialForecastingAlgorithm exp = new ExponentialForecastingAlgorithm();
		for (int t = 0; t < 20; t++)
			exp.updateModel(3 * Math.exp(0.1 * t) * (t % 2 == 0 ? 1.01 : 0.99));
		assertEquals(3, exp.getK(), 0.05);
		assertEquals(0.1, exp.getW(), 0.005);
		assertEquals(3 * Math.exp(2), exp.forecastAhead(1), 0.2);
		assertBounded(exp, 1);
	}

	@Test
	void timestampedBaselinesForecastAt() {
		IOnlineAlgorithm regression = (IOnlineAlgorithm) parse("LinearRegression");
		IOnlineAlgorithm average = (IOnlineAlgorithm) parse("Averaging");
		IOnlineAlgorithm window = (IOnlineAlgorithm) parse("Averaging(4)");
		long[] times = new long[20];
		double[] values = new double[20];
		for (int t = 0; t < 20; t++) {
			times[t] = 1000 + 10 * t;
			values[t] = line(t);
		}
		for (IOnlineAlgorithm alg : new IOnlineAlgorithm[] { regression, average, window })
			alg.updateModel(times, values);
		// 2 per step of 10 time units
		assertEquals(45, regression.forecastAt(1200), 0.05);
		assertEquals(49, regression.forecastAt(1220), 0.05);
		assertEquals(24, average.forecastAt(5000), 1e-9);
		assertEquals(40, window.forecastAt(1200), 1e-9);
		assertEquals(20, window.getSampleCount());
	}
}
