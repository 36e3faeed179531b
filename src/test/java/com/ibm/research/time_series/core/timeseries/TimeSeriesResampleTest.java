/*
 * Checks resampling a series onto a regular grid of ticks and filling missing values, either
 * through an interpolator or with a constant. It covers where the grid starts when only a range is
 * asked for, and which values count as missing: null, a value equal to a given placeholder, or NaN
 * when the placeholder is a Double.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static com.ibm.research.time_series.core.timeseries.TimeSeriesBuildTest.obs;
import static org.junit.jupiter.api.Assertions.*;

class TimeSeriesResampleTest {

	/**
	 * Takes tick, value pairs as boxed objects so that null and NaN values can be passed.
	 */
	static TimeSeries<Double> of(Object... tickValues) {
		TSBuilder<Double> b = Observations.newBuilder();
		for (int i = 0; i < tickValues.length; i += 2) b.add((Integer) tickValues[i], (Double) tickValues[i + 1]);
		return TimeSeries.fromObservations(b.result());
	}

	@Test
	void resampleAndFillna() {
		TimeSeries<Double> ts = of(0, 0.0, 4, 4.0, 10, 10.0);
		// A step of 3 from tick 0 up to 10 gives the grid 0, 3, 6, 9; prev carries 0.0 to tick 3
		// and 4.0 to ticks 6 and 9.
		assertEquals(Arrays.asList("0=0.0", "3=0.0", "6=4.0", "9=4.0"), obs(ts.resample(3, GenericInterpolators.prev()).materialize()));
		// With a value in place of an interpolator, each grid tick that has no observation gets
		// -1.0.
		assertEquals(Arrays.asList("0=0.0", "2=-1.0", "4=4.0", "6=-1.0", "8=-1.0", "10=10.0"), obs(ts.resample(2, -1.0).materialize()));
		// At tick 5, the observation at 4 is nearer than the one at 10.
		assertEquals(Arrays.asList("0=0.0", "5=4.0", "10=10.0"), obs(ts.resample(5, GenericInterpolators.nearest(-1.0)).materialize()));

		TimeSeries<Double> gaps = of(0, 1.0, 1, null, 3, null, 4, 5.0);
		// The nulls at ticks 1 and 3 are missing; at 3, prev passes over the null at 1 and reaches
		// 1.0 at tick 0.
		assertEquals(Arrays.asList("0=1.0", "1=1.0", "3=1.0", "4=5.0"), obs(gaps.fillna(GenericInterpolators.prev()).materialize()));
		assertEquals(Arrays.asList("0=1.0", "1=5.0", "3=5.0", "4=5.0"), obs(gaps.fillna(GenericInterpolators.next(0.0)).materialize()));
		assertEquals(Arrays.asList("0=1.0", "1=0.0", "3=0.0", "4=5.0"), obs(gaps.fillna(0.0).materialize()));
	}

	@Test
	void resampleGridStartsAtTheFirstTickWhateverTheRange() {
		TimeSeries<Double> resampled = of(0, 0.0, 4, 4.0, 10, 10.0).resample(2, -1.0);
		// The grid stays anchored at tick 0 (0, 2, 4, ...), so the range 3..7 yields 4 and 6
		// rather than 3, 5, 7. Snapping adds the neighbouring grid ticks 2 and 8.
		assertEquals(Arrays.asList("4=4.0", "6=-1.0"), obs(resampled.materialize(3, 7)));
		assertEquals(Arrays.asList("2=-1.0", "4=4.0", "6=-1.0", "8=-1.0"), obs(resampled.materialize(3, 7, true)));
		// A series with no observations resamples to an empty result.
		assertTrue(of().resample(2, -1.0).materialize().isEmpty());
	}

	@Test
	void placeholderMatchesByValueAndNaN() {
		// a placeholder equal to (not the same object as) the value marks it missing
		assertEquals(Arrays.asList("0=1.0", "1=3.0", "2=3.0"),
				obs(of(0, 1.0, 1, -1.0, 2, 3.0).fillna(GenericInterpolators.next(0.0), -1.0).materialize()));
		// with a Double placeholder every NaN is missing too, and NaN is no history for the next one
		assertEquals(Arrays.asList("0=1.0", "1=1.0", "2=1.0"),
				obs(of(0, 1.0, 1, Double.NaN, 2, Double.NaN).fillna(GenericInterpolators.prev(), Double.NaN).materialize()));
	}
}
