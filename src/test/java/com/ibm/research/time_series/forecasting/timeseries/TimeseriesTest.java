/*
 * Checks Timeseries, Timeline and their regular kinds: trimming, growing, interpolation and
 * applying transforms, index search, rounding of the end time, resampling onto a fixed step, and
 * TimeUnits conversions to numbers and to Date.
 */
package com.ibm.research.time_series.forecasting.timeseries;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.transformation.calc.DifferenceTransform;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TimeseriesTest {

	@Test
	void seriesTrimGrowAndInterpolate() throws Exception {
		Timeseries series = new Timeseries(TimeUnits.Seconds, new long[] { 10, 20, 30, 50 }, new double[] { 1, 2, 3, 5 });
		assertFalse(series.isRegular());
		// The gaps are 10, 10 and 20, whose mean of 13.33 is reported as 13.
		assertEquals(13, series.getAverageInterval());
		// 40 lies halfway between (30, 3) and (50, 5), so linear interpolation gives 4.
		assertEquals(4, series.valueAt(40), 1e-12);
		// Both ends of the trim range are inclusive bounds; only 20 and 30 fall inside 15..45.
		assertArrayEquals(new double[] { 2, 3 }, series.trim(15, 45).getValues());
		assertTrue(series.trim(31, 49).isEmpty());
		// Growth uses the average interval of 13 past the last point: 63, then 76; a start of −1
		// adds nothing before the first point, and new points get NaN.
		ITimeseries grown = series.grow(-1, 76, Double.NaN);
		assertArrayEquals(new long[] { 10, 20, 30, 50, 63, 76 }, grown.getTimeline().getTimeValues());
		assertTrue(Double.isNaN(grown.getValues()[5]));
		// padding at the ends is trimmed off, padding inside is kept
		Timeseries padded = new Timeseries(TimeUnits.Seconds, new long[] { 1, 2, 3, 4, 5 }, new double[] { 0, 7, 0, 8, 0 });
		assertArrayEquals(new double[] { 7, 0, 8 }, padded.trim(0).getValues());
		assertArrayEquals(new double[] { 1, 1, 1, 2 }, series.applyTransform(new DifferenceTransform(1, false)).getValues());
		// Times and values of different lengths are refused.
		assertThrows(RuntimeException.class, () -> new Timeseries(TimeUnits.Seconds, new long[] { 1, 2 }, new double[] { 1 }));
	}

	@Test
	void timelinesAndUnits() throws Exception {
		Timeline timeline = new Timeline(TimeUnits.Seconds, new long[] { 10, 20, 30 });
		// indexGE gives the first index whose time is at least the given time (20, at index 1), or
		// −1 when none is.
		assertEquals(1, Timeline.indexGE(timeline, 15));
		assertEquals(-1, Timeline.indexGE(timeline, 31));
		// Growth keeps the step of 10, reaching down to 0 to cover 5 and up to 40 to cover 35.
		assertArrayEquals(new long[] { 0, 10, 20, 30, 40 }, timeline.grow(5, 35).getTimeValues());
		// the end is rounded up to a whole number of intervals
		RegularTimeline regular = new RegularTimeline(TimeUnits.Minutes, 0, 25, 10);
		assertArrayEquals(new long[] { 0, 10, 20, 30 }, regular.getTimeValues());
		// Only 10 and 20 lie within 5..25.
		assertArrayEquals(new long[] { 10, 20 }, regular.trim(5, 25).getTimeValues());
		// A start of −1 leaves the start alone, and the end of 35 is rounded up to 40.
		assertArrayEquals(new long[] { 0, 10, 20, 30, 40 }, regular.grow(-1, 35).getTimeValues());
		// The values equal their times, so resampling to a 10 s grid by interpolation reproduces
		// the grid times, for example 10 between (7, 7) and (21, 21).
		RegularTimeseries resampled = new RegularTimeseries(TimeUnits.Seconds, new long[] { 0, 7, 21, 28, 45, 50 },
				new double[] { 0, 7, 21, 28, 45, 50 }, 10);
		assertArrayEquals(new long[] { 0, 10, 20, 30, 40, 50 }, resampled.getTimeline().getTimeValues());
		assertArrayEquals(new double[] { 0, 10, 20, 30, 40, 50 }, resampled.getValues(), 1e-9);
		assertEquals(90_000, TimeUnits.convert(90, TimeUnits.Seconds, TimeUnits.MilliSeconds));
		// Values near current epoch seconds convert to milliseconds without overflow.
		assertEquals(1_700_000_000_000L, TimeUnits.convert(1_700_000_000L, TimeUnits.Seconds, TimeUnits.MilliSeconds));
		// 90 minutes is 1.5 hours, which comes out as 2.
		assertEquals(2, TimeUnits.convert(90, TimeUnits.Minutes, TimeUnits.Hours));
		// With a single unit argument, the result is a Date measured from the epoch: 1 day is
		// 86,400,000 ms.
		assertEquals(new Date(86_400_000L), TimeUnits.convert(1, TimeUnits.Days));
	}
}
