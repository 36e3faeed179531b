/*
 * Checks season detection, the spectrum helpers, the grid parameter search, the online normal
 * distribution and the signal generators on small synthetic series whose expected results can be
 * worked out by hand. Each assertion states the answer for its input.
 */
package com.ibm.research.time_series.forecasting.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.research.time_series.forecasting.distribution.OnlineNormalDistribution;
import com.ibm.research.time_series.forecasting.timeseries.RegularTimeline;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.util.SpectrumAnalyzer.PowerMeasure;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleParameter;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleSearchSpace;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.ParameterOptimizer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import unnamed.DistanceScorer;

class SeasonAndSpectrumTest {

	@Test
	void seasonSelectorAndSpectrumFindTheSeason() {
		double[] y = new double[120], two = new double[240];
		for (int t = 0; t < two.length; t++) {
			// two mixes periods 12 and 40; y adds a level of 10, a trend and sin(1.3 t), whose
			// period is not a whole number of samples.
			two[t] = 3 * Math.sin(2 * Math.PI * t / 12) + 2 * Math.sin(2 * Math.PI * t / 40);
			if (t < y.length)
				y[t] = 10 + 0.05 * t + 3 * Math.sin(2 * Math.PI * t / 12) + 0.3 * Math.sin(1.3 * t);
		}
		RegularFFTSeasonSelector selector = new RegularFFTSeasonSelector();
		assertEquals(12, selector.getSeasonLength(y));
		// With the second argument 10 the expected answer drops to 1.
		assertEquals(1, selector.getSeasonLength(y, 10));
		assertArrayEquals(new int[] { 12, 40 }, selector.getMultiSeasonLength(2, two));
		// 24 samples are two seasons of 12.
		assertEquals(24, selector.getRequiredSamples(12));
		// A threshold of 0.25 leaves a single resonance, the period-12 one.
		List<PowerMeasure> resonances = SpectrumAnalyzer.findResonances(y, 0.25);
		assertEquals(1, resonances.size());
		assertEquals(12.0, SpectrumAnalyzer.periodToIntegers(resonances).get(0).getSamplesPerSeason());
		assertEquals(12, SpectrumAnalyzer.computeSpectrum(y).stream().max(PowerMeasure::compareTo).get().getSamplesPerSeason(), 0.5);
		// the longest period kept is half the signal
		assertEquals(64, SpectrumAnalyzer.computeSpectrum(Arrays.copyOf(two, 128)).stream().mapToDouble(PowerMeasure::getSamplesPerSeason).max().getAsDouble(), 1e-9);
		// Refining {0, 3} by 2 inserts 1 and 2 between the two ends.
		assertArrayEquals(new double[] { 0, 1, 2, 3 }, SpectrumAnalyzer.refine(new double[] { 0, 3 }, 2), 1e-12);
		// a flat stretch that rises again is no maximum; a last sample above the one before is
		assertArrayEquals(new int[] { 3, 4 }, MathUtil.findMaxima(new double[] { 0, 1, 1, 2, 2, 0 }));
		assertArrayEquals(new int[] { 1 }, MathUtil.findMaxima(new double[] { 1, 2 }));
	}

	@Test
	void gridSearchRefinesTowardsTheBest() throws Exception {
		// The search spaces each run from 0 to 1 in 3 points; a grid of 0, 0.5 and 1 cannot reach
		// 0.123 or 0.789 within 0.01, so only refinement gets there, while 0.5 is on the grid.
		List<Map<String, DoubleParameter>> best = new ParameterOptimizer(6, 1, 2).optimize(new DistanceScorer(0.123, 0.789, 0.5),
				List.of(new DoubleSearchSpace("x", 0, 1, 3), new DoubleSearchSpace("y", 0, 1, 3), new DoubleSearchSpace("z", 0, 1, 3)));
		assertEquals(1, best.size());
		assertEquals(0.123, best.get(0).get("x").getValue(), 0.01);
		assertEquals(0.789, best.get(0).get("y").getValue(), 0.01);
		assertEquals(0.5, best.get(0).get("z").getValue(), 0.01);
	}

	@Test
	void normalDistributionAndSignalGenerators() {
		OnlineNormalDistribution normal = new OnlineNormalDistribution();
		for (double v : new double[] { 1, 2, 3, 4, 5 })
			normal.updateModel(v);
		// mean 3, standard deviation sqrt(2.5)
		assertEquals(0.5, normal.cumulativeProbability(3), 1e-12);
		// P(1 ≤ X ≤ 5) with mean 3 and deviation 1.581 is that of |z| ≤ 1.265, about 0.7941.
		assertEquals(0.7941, normal.probability(1, 5), 1e-4);
		// Eight ticks, 0 to 7 s.
		RegularTimeline eight = new RegularTimeline(TimeUnits.Seconds, 0, 7, 1);
		// 10 + 0.5t + 2 sin(2πt / 4): t = 1 gives 10.5 + 2 = 12.5, t = 3 gives 11.5 - 2 = 9.5.
		assertArrayEquals(new double[] { 10, 12.5, 11, 9.5, 12, 14.5, 13, 11.5 },
				new AdditiveSeasonalSignalGenerator(10, 0.5, 4, 0, 2, 0).generateTimeseries(eight).getValues(), 1e-12);
		// (10 + 0.5t)(1 + 0.2 sin(2πt / 4)): t = 1 gives 10.5 × 1.2 = 12.6, t = 3 gives 11.5 × 0.8
		// = 9.2.
		assertArrayEquals(new double[] { 10, 12.6, 11, 9.2, 12, 15, 13, 10.8 },
				new MultiplicativeSeasonalSignalGenerator(10, 0.5, 4, 0, 0.2, 0).generateTimeseries(eight).getValues(), 1e-12);
		assertArrayEquals(new double[] { 10, 11.5, 13, 12.5, 12, 13.5, 15, 14.5 },
				new TriangleSignalGenerator(10, 0.5, 4, 2, 0).generateTimeseries(eight).getValues(), 1e-12);
		// the phase delays the season; the noise stays within its amplitude
		assertEquals(12, new AdditiveSeasonalSignalGenerator(10, 0, 4, 1, 2, 0).getValue(2), 1e-12);
		AdditiveSeasonalSignalGenerator noisy = new AdditiveSeasonalSignalGenerator(10, 0, 4, 0, 0, 0.5);
		for (long t = 0; t < 50; t++)
			assertEquals(10.25, noisy.getValue(t), 0.25);
	}
}
