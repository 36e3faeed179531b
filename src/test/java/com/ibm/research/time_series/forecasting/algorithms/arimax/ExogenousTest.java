/*
 * Trains each regression-with-exogenous-inputs algorithm on a series built from two random inputs
 * plus AR(1) noise. It checks the one-step forecast for given inputs, the relative contribution of
 * each input, and the rejection of wrong input counts and mismatched training lengths. It also
 * checks that training a clone leaves the original unchanged. A second test checks that
 * DMLRAlgorithm's choice to difference follows its latest training data and stays with a clone
 * when the original is reset.
 */
package com.ibm.research.time_series.forecasting.algorithms.arimax;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IRegularAlgorithmX;
import com.ibm.research.time_series.forecasting.algorithms.linear.MLRAlgorithmBuilder;
import com.ibm.research.time_series.forecasting.algorithms.linear.MLRAlgorithmX;

import java.util.Random;

import org.junit.jupiter.api.Test;

import unnamed.ARIMAXBuilder;

class ExogenousTest {

	@Test
	void regressionOnExogenousInputsForecastsTheTarget() {
		// y = 3 + 2 x1 - x2 + AR(1) noise
		Random r = new Random(3);
		int n = 120;
		double[] y = new double[n];
		double[][] x = new double[n][2];
		double e = 0;
		for (int t = 0; t < n; t++) {
			x[t][0] = 4 * r.nextDouble();
			x[t][1] = 3 * r.nextDouble();
			// The noise follows e = 0.5 e + 0.05 times a Gaussian, small beside the inputs' ranges
			// of 4 and 3.
			y[t] = 3 + 2 * x[t][0] - x[t][1] + (e = 0.5 * e + 0.05 * r.nextGaussian());
		}
		// For inputs 2 and 1 the noise-free target is 3 + 2 * 2 - 1 = 6.
		double[] next = { 2, 1 };
		IRegularAlgorithmX[] algs = { (IRegularAlgorithmX) new ARIMAXBuilder().build(), new ARIMAXPALRAlgorithm(),
				new ARIMAXRARAlgorithm(), new ARIMAXRSARAlgorithm(), new DMLRAlgorithm(),
				new MLRAlgorithmX(new MLRAlgorithmBuilder()) {
					private static final long serialVersionUID = 1L;
				} };
		for (IRegularAlgorithmX alg : algs) {
			String name = alg.getAlgorithmName();
			assertFalse(alg.isInitialized(), name);
			assertTrue(alg.trainModel(y, x), name);
			assertEquals(6, alg.forecastAhead(1, next), 0.1, name);
			// x1 has twice the weight of x2
			assertArrayEquals(new double[] { 2 / 3.0, 1 / 3.0 }, alg.getRelativeContribution(), 0.02, name);
			assertThrows(IllegalArgumentException.class, () -> alg.forecastAhead(1, new double[] { 1 }), name);
		}
		// One row fewer of inputs than targets makes training fail with PMException.
		assertThrows(PMException.class, () -> new DMLRAlgorithm().trainModel(y, new double[n - 1][2]));

		// a copy of a trained ARIMAX model trains on its own windows and statistics
		for (AbstractRegularARIMAXAlgorithm alg : new AbstractRegularARIMAXAlgorithm[] { new ARIMAXAlgorithm(), new ARIMAXRSARAlgorithm() }) {
			alg.trainModel(y, x);
			// hashCode serves as a fingerprint of the trained state; it must be the same after the
			// clone trains, so the clone works on its own windows and statistics.
			int trained = alg.hashCode();
			alg.clone().trainModel(y, x);
			assertEquals(trained, alg.hashCode(), alg.getAlgorithmName());
		}
	}

	@Test
	void differencingFollowsTheLatestTrainingAndStaysWithItsCopy() {
		// y = 1 + 2 x, first with x a drifting walk (differenced), then with x level (not differenced)
		Random r = new Random(5);
		int n = 120;
		double[] trendY = new double[n], levelY = new double[n];
		double[][] trendX = new double[n][1], levelX = new double[n][1];
		double w = 0;
		for (int t = 0; t < n; t++) {
			// trendX is a random walk drifting by 1 per step; levelX is uniform on 0 to 4 with no
			// drift.
			trendY[t] = 1 + 2 * (trendX[t][0] = (w += 1 + r.nextGaussian())) + 0.01 * r.nextGaussian();
			levelY[t] = 1 + 2 * (levelX[t][0] = 4 * r.nextDouble()) + 0.01 * r.nextGaussian();
		}
		// The next input continues the walk by its mean step of 1.
		double[] next = { w + 1 };
		DMLRAlgorithm alg = new DMLRAlgorithm();
		assertTrue(alg.trainModel(trendY, trendX));
		AbstractRegularDMLRXAlgorithm copy = alg.clone();
		// Resetting the original after cloning must leave the clone forecasting 1 + 2 * next from
		// the trend fit.
		alg.resetModel();
		assertEquals(1 + 2 * next[0], copy.forecastAhead(1, next), 0.1);
		alg = new DMLRAlgorithm();
		alg.trainModel(trendY, trendX);
		// Updating with level data leads the model to stop differencing, so input 2 gives 1 + 2 *
		// 2 = 5.
		alg.updateModel(levelY, levelX);
		assertEquals(5, alg.forecastAhead(1, new double[] { 2 }), 0.1);
	}
}
