/*
 * Checks element-wise operations (map, flatMap, filter, lag, shift and a change of time reference)
 * on series whose values are ten times their ticks. A time series and its bound, materialized form
 * are both covered, including how lag and shift behave at the bounds. The series helper is reused
 * by the transform tests.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TRS;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;

import static com.ibm.research.time_series.core.timeseries.TimeSeriesBuildTest.obs;
import static org.junit.jupiter.api.Assertions.*;

class TimeSeriesElementWiseTest {

	/**
	 * Each value is tick * 10, so ticks 1, 2, 4 carry 10, 20, 40.
	 */
	static BoundTimeSeries<Integer> series(long... ticks) {
		com.ibm.research.time_series.core.utils.TSBuilder<Integer> b = Observations.newBuilder();
		for (long t : ticks) b.add(t, (int) t * 10);
		return b.result();
	}

	@Test
	void elementWiseOps() {
		TimeSeries<Integer> ts = TimeSeries.fromObservations(series(1, 2, 4));
		assertEquals(Arrays.asList("1=11", "2=21", "4=41"), obs(ts.map(v -> v + 1).materialize()));
		// The index is the position in the series (0, 1, 2), not the tick.
		assertEquals(Arrays.asList("1=0:10", "2=1:20", "4=2:40"), obs(ts.mapWithIndex((i, v) -> i + ":" + v).materialize()));
		// mapObservation may move ticks, here each one by one; the range 0..10 covers the moved
		// ticks 2, 3 and 5.
		assertEquals(Arrays.asList("2=10", "3=20", "5=40"), obs(ts.mapObservation(o -> new Observation<>(o.getTimeTick() + 1, o.getValue())).materialize(0, 10)));
		assertEquals(Arrays.asList("1=10", "1=-10", "2=20", "2=-20", "4=40", "4=-40"), obs(ts.flatMap(v -> Arrays.asList(v, -v)).materialize()));
		assertEquals(Arrays.asList("1=10", "4=40"), obs(ts.filter(v -> v != 20).materialize()));
		// lag moves each tick forward by 2 and keeps the values.
		assertEquals(Arrays.asList("3=10", "4=20", "6=40"), obs(ts.lag(2).materialize(0, 10)));
		// shift moves values by position: with 1, each tick takes the value before it and the
		// first tick gets the fill -1; with -1, each takes the next value and the last tick gets
		// -1.
		assertEquals(Arrays.asList("1=-1", "2=10", "4=20"), obs(ts.shift(1, -1).materialize()));
		assertEquals(Arrays.asList("1=20", "2=40", "4=-1"), obs(ts.shift(-1, -1).materialize()));

		TRS minutes = TRS.of(Duration.ofMinutes(1), ZonedDateTime.of(2020, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC));
		TRS seconds = TRS.of(Duration.ofSeconds(1), ZonedDateTime.of(2020, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC));
		// Ticks 1 and 2 counted in minutes become 60 and 120 counted in seconds, since both
		// references share the same start.
		TimeSeries<Integer> inSeconds = TimeSeries.fromObservations(series(1, 2), true, minutes).withTRS(seconds);
		assertEquals(seconds, inSeconds.getTRS());
		assertEquals(Arrays.asList("60=10", "120=20"), obs(inSeconds.materialize()));
		assertEquals(seconds, inSeconds.materialize().getTRS());
	}

	@Test
	void boundSeriesKeepTheirBoundsThroughLagAndShift() {
		BoundTimeSeries<Integer> bound = series(0, 1, 2, 3);
		// lagging keeps the bounds, so the observations moved past the upper bound are cut off
		assertEquals(Arrays.asList("2=0", "3=10"), obs(bound.lag(2)));
		// shift works on positions over the whole series, not only on the bounded range
		TimeSeries<Integer> ts = TimeSeries.fromObservations(bound);
		// Ticks 2 and 3 take the values of ticks 1 and 2, read from outside the range 2..3.
		assertEquals(Arrays.asList("2=10", "3=20"), obs(ts.shift(1, -1).materialize(2, 3)));
		// A shift of 5 over only 4 observations leaves every tick with the fill value.
		assertEquals(Arrays.asList("0=-1", "1=-1", "2=-1", "3=-1"), obs(ts.shift(5, -1).materialize()));
	}
}
