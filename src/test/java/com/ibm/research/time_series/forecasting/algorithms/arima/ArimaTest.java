/*
 * Trains ARIMA and ARMA models with automatic orders on a seeded AR(1) series and checks the order
 * found, the coefficient, mean reversion and bounds. It checks fixed-order models on integrated
 * series against the one-step formula and the cap on the automatic difference order. It also
 * checks forecasts from preset parameters given in the specification, through ARIMAParameters, or
 * directly to the ARMA constructor, and that the parser rejects a negative order and incomplete
 * presets.
 */
package com.ibm.research.time_series.forecasting.algorithms.arima;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;
import com.ibm.research.time_series.forecasting.util.parsing.ParseException;

import java.util.Random;

import org.junit.jupiter.api.Test;

class ArimaTest {

	static IRegularOnlineAlgorithm parse(String spec) {
		return (IRegularOnlineAlgorithm) AlgorithmParser.INSTANCE.parseInstances(spec).get(0);
	}

	@Test
	void automaticOrderFitsAnAutoregressiveSeries() {
		// AR(1) with coefficient 0.7 around 10
		Random r = new Random(1);
		double[] y = new double[200];
		double x = 0;
		for (int t = 0; t < y.length; t++)
			y[t] = 10 + (x = 0.7 * x + r.nextGaussian());
		for (String spec : new String[] { "RegularARIMA", "RegularARMA" }) {
			IRegularOnlineAlgorithm alg = parse(spec);
			alg.updateModel(y);
			// RegularARIMA holds its ARMA model in armaAlgorithm; the pattern match pulls it out
			// so both specs are checked through the same ARMA getters.
			RegularARMAAlgorithm arma = alg instanceof RegularARIMAAlgorithm a ? a.armaAlgorithm : (RegularARMAAlgorithm) alg;
			assertEquals(1, arma.getAROrder(), spec);
			assertEquals(0.7, arma.getARCoefficients()[0], 0.15, spec);
			// the forecast reverts from the last value towards the mean
			double f1 = alg.forecastAhead(1), f5 = alg.forecastAhead(5);
			// Each step pulls the forecast nearer 10: the last value is farthest, then the
			// one-step forecast, then the five-step one.
			assertTrue(Math.abs(f5 - 10) < Math.abs(f1 - 10) && Math.abs(f1 - 10) < Math.abs(y[199] - 10), spec);
			double[] b = alg.boundsAhead(1, 0.95);
			assertTrue(b[0] < f1 && f1 < b[1], spec);
		}
	}

	@Test
	void fixedOrderDifferencesAnIntegratedSeries() {
		Random r = new Random(1);
		RegularARIMAAlgorithm alg = (RegularARIMAAlgorithm) parse("RegularARIMA(1,1,0)");
		double z = 10, d = 0;
		for (int t = 0; t < 120; t++)
			alg.updateModel(z += (d = 0.5 * d + r.nextGaussian()));
		assertEquals(1, alg.getDifferenceOrder());
		double phi = alg.getARCoefficients()[0], mean = alg.armaAlgorithm.dataMean;
		assertEquals(0.5, phi, 0.2);
		// The one-step forecast is the last level plus the predicted difference, the mean plus phi
		// times the last difference's distance from it.
		assertEquals(z + mean + phi * (d - mean), alg.forecastAhead(1), 1e-9);
	}

	@Test
	void fixedOrderWithoutTermsTrainsARandomWalk() {
		Random r = new Random(1);
		RegularARIMAAlgorithm alg = (RegularARIMAAlgorithm) parse("RegularARIMA(0,1,0)");
		double z = 10;
		for (int t = 0; t < 120; t++)
			alg.updateModel(z += r.nextGaussian());
		// the last value plus the mean step
		assertEquals(z + alg.armaAlgorithm.dataMean, alg.forecastAhead(1), 1e-9);
	}

	@Test
	void automaticDifferenceOrderStaysWithinItsMaximum() {
		// a cubic trend would take three differences, but at most two are asked for
		double[] cubic = new double[200];
		for (int t = 0; t < cubic.length; t++)
			cubic[t] = t * t * t;
		// t^3 needs three differences to become constant, but the result never exceeds the maximum
		// passed in.
		assertEquals(2, RegularARIMAAlgorithm.findDifferenceOrder(cubic, 2));
		assertEquals(1, RegularARIMAAlgorithm.findDifferenceOrder(cubic, 1));
	}

	@Test
	void presetParametersForecastWithoutTraining() {
		// d=0: 10 + 0.7 * (12 - 10), then 10 + 0.7 * 1.4
		IRegularOnlineAlgorithm ar = parse("RegularARIMA(1,0,0,10,0.7,12)");
		assertEquals(11.4, ar.forecastAhead(1), 1e-9);
		assertEquals(10.98, ar.forecastAhead(2), 1e-9);
		ar.updateModel(11);
		// Preset history is not counted as a sample; the one update gives 10 + 0.7 * (11 - 10) =
		// 10.7.
		assertEquals(1, ar.getSampleCount());
		assertEquals(10.7, ar.forecastAhead(1), 1e-9);
		// d=1 over history 10, 12: the difference 2 halves each step
		assertEquals(13.5, parse("RegularARIMA(1,1,0,0,0.5,10,12)").forecastAhead(2), 1e-9);
		// the same d=0 model from parameters, which take the MA coefficients before the history
		ARIMAParameters preset = new ARIMAParameters(0, 10, new double[] { 0.7 }, new double[0], new double[] { 12 }, new double[0]);
		assertEquals(11.4, new ARIMAAlgorithmBuilder().setARIMAParameters(preset).build().forecastAhead(1), 1e-9);
		// AR and MA terms: 5 + 0.5 * (7 - 5) + 0.4 * 1
		assertEquals(6.4, new RegularARMAAlgorithm(0, true, 5, new double[] { 0.5 }, new double[] { 7 }, new double[] { 0.4 },
				new double[] { 1 }).forecastAhead(1), 1e-9);
		assertEquals(1, ((RegularARMAAlgorithm) parse("RegularARMA(1,1)")).qMax);
		assertThrows(ParseException.class, () -> parse("RegularARIMA(-1,0,0)"));
		// Five numbers after the orders leave the AR(1) model without its history value, which the
		// parser rejects.
		assertThrows(ParseException.class, () -> parse("RegularARIMA(1,0,0,10,0.7)"));
	}
}
