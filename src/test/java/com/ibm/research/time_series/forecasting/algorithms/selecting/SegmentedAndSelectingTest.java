/*
 * Trains segmented and selecting algorithms, parsed from specifications or built directly, on 96
 * samples of a trending seasonal series. Segmented linear models continue each phase's trend
 * exactly, and segmented averages give per-phase means over all seasons or recent ones, including
 * segments two samples wide. Selecting algorithms must pick the Holt-Winters candidate on the
 * seasonal series and the linear one on a straight line. A last test checks that worker threads of
 * the static selection end after idling.
 */
package com.ibm.research.time_series.forecasting.algorithms.selecting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.algorithms.parser.AlgorithmParser;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedAveraging;

import java.util.function.IntToDoubleFunction;

import org.junit.jupiter.api.Test;

class SegmentedAndSelectingTest {

	static double seasonal(int t) {
		// At a fixed phase the sine is constant, so the samples of each phase lie on a line of
		// slope 1.2 per season.
		return 20 + 0.1 * t + 3 * Math.sin(2 * Math.PI * t / 12);
	}

	static IRegularOnlineAlgorithm trained(String spec, IntToDoubleFunction series) {
		IRegularOnlineAlgorithm alg = (IRegularOnlineAlgorithm) AlgorithmParser.INSTANCE.parseInstances(spec).get(0);
		for (int t = 0; t < 96; t++)
			alg.updateModel(series.applyAsDouble(t));
		return alg;
	}

	@Test
	void segmentsModelEachPhaseOfTheSeason() {
		// one line per phase continues the trend of that phase exactly, with a given or a found season
		for (String spec : new String[] { "RegularSegmentedLinear(12)", "RegularSegmentedLinear(24,2,true)" }) {
			IRegularOnlineAlgorithm alg = trained(spec, SegmentedAndSelectingTest::seasonal);
			// With 24 given and a search asked for, the identifier still reports a season of 12.
			assertTrue(alg.getAlgorithmIdentifier().startsWith("RegularSegmentedLinear=12,"), spec);
			assertEquals(seasonal(98), alg.forecastAhead(3), 1e-6, spec);
		}
		// one mean per phase: over all 8 seasons, or over the last 2
		assertEquals(20 + 0.1 * 42, trained("RegularSegmentedAveraging(12)", SegmentedAndSelectingTest::seasonal).forecastAhead(1), 1e-9);
		assertEquals(20 + 0.1 * 78, trained("RegularSegmentedAveraging(12,2)", SegmentedAndSelectingTest::seasonal).forecastAhead(1), 1e-9);
		// two samples in a row per segment: 6 segments, the first one the mean of phases 0 and 1
		RegularSegmentedAveraging wide = new RegularSegmentedAveraging(12, -1, 2, 2);
		for (int t = 0; t < 96; t++)
			wide.updateModel(seasonal(t));
		assertEquals(12, wide.getSamplesPerSeason());
		// The first segment pools phases 0 and 1 over all seasons: mean t 42.5, and sines of 0 and
		// 0.5 averaging 0.25.
		assertEquals(20 + 0.1 * 42.5 + 3 * 0.25, wide.forecastAhead(1), 1e-9);
	}

	@Test
	void selectionPicksTheBestCandidate() {
		for (String spec : new String[] { "RegularDynamicSelectionAlgorithm(HWSAdditive(12)&RegularLinear&RegularAveraging)",
				"RegularStaticSelectionAlgorithm(12,HWSAdditive(12)&RegularLinear)" }) {
			AbstractRegularSelectingAlgorithm alg = (AbstractRegularSelectingAlgorithm) trained(spec, SegmentedAndSelectingTest::seasonal);
			// The candidate returned for argument 1 must be the Holt-Winters one, the only
			// candidate that models the season.
			assertEquals("HWSAdditive", alg.getAlgorithm(1).getAlgorithmName(), spec);
			assertEquals(seasonal(98), alg.forecastAhead(3), 1e-6, spec);
			double[] b = alg.boundsAhead(1, 0.95);
			assertTrue(b[0] <= alg.forecastAhead(1) && alg.forecastAhead(1) <= b[1], spec);
		}
		// on a straight line the line wins
		RegularDynamicSelectionAlgorithm dynamic = new RegularDynamicSelectionAlgorithm(
				new IRegularOnlineAlgorithm[] { new RegularAveraging(), new RegularLinear() });
		// 60 samples of 3 + 0.5 t make index 60 equal 33.
		for (int t = 0; t < 60; t++)
			dynamic.updateModel(3 + 0.5 * t);
		assertEquals("RegularLinear", dynamic.getAlgorithm(1).getAlgorithmName());
		assertEquals(33, dynamic.forecastAhead(1), 1e-6);
		// the default candidates
		assertEquals(seasonal(96), trained("RegularDynamicSelectionAlgorithm(24)", SegmentedAndSelectingTest::seasonal).forecastAhead(1), 1.5);
	}

	@Test
	void trainingThreadsEndOnceIdle() throws InterruptedException {
		trained("RegularStaticSelectionAlgorithm(12,HWSAdditive(12)&RegularLinear)", SegmentedAndSelectingTest::seasonal);
		// The pause lets the selection's idle worker threads end; afterwards no daemon thread
		// whose name starts with pool- may be alive.
		Thread.sleep(2000);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isDaemon() && t.getName().startsWith("pool-")));
	}
}
