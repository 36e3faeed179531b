/*
 * Checks temporal joins between two small integer series that share only tick 3. It covers inner,
 * full, left, right and outer joins, with and without interpolators for the missing side, and an
 * index join that pairs observations by position. It also checks that an interpolator sees history
 * of the sizes it was given, and that a join of two bound series spans both ranges.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static com.ibm.research.time_series.core.timeseries.TimeSeriesBuildTest.obs;
import static org.junit.jupiter.api.Assertions.*;

class TimeSeriesJoinTest {

	/**
	 * Reads its arguments as tick, value pairs.
	 */
	static BoundTimeSeries<Integer> of(long... tickValues) {
		TSBuilder<Integer> b = Observations.newBuilder();
		for (int i = 0; i < tickValues.length; i += 2) b.add(tickValues[i], (int) tickValues[i + 1]);
		return b.result();
	}

	/**
	 * left has ticks 1, 3, 5 and right has 2, 3, 6; only tick 3 is on both sides.
	 */
	final BoundTimeSeries<Integer> left = of(1, 10, 3, 30, 5, 50);
	final BoundTimeSeries<Integer> right = of(2, 200, 3, 300, 6, 600);
	final TimeSeries<Integer> l = TimeSeries.fromObservations(left);
	final TimeSeries<Integer> r = TimeSeries.fromObservations(right);

	@Test
	void temporalJoins() {
		assertEquals(Arrays.asList("3=30/300"), obs(l.innerJoin(r, (a, b) -> a + "/" + b).materialize()));
		assertEquals(Arrays.asList("1=10/null", "2=null/200", "3=30/300", "5=50/null", "6=null/600"),
				obs(l.fullJoin(r, (a, b) -> a + "/" + b).materialize()));
		// At ticks missing on the left, prev(0) takes the earlier left value (10 at tick 2, 50 at
		// tick 6). At ticks missing on the right, next(0) takes the later right value (200 at tick
		// 1, 600 at tick 5).
		assertEquals(Arrays.asList("1=10/200", "2=10/200", "3=30/300", "5=50/600", "6=50/600"),
				obs(l.fullJoin(r, (a, b) -> a + "/" + b, GenericInterpolators.prev(0), GenericInterpolators.next(0)).materialize()));
		assertEquals(Arrays.asList("1=10/null", "3=30/300", "5=50/null"), obs(l.leftJoin(r, (a, b) -> a + "/" + b).materialize()));
		// prev fills tick 5 with 300 from tick 3, but tick 1 has no earlier right value and stays
		// null.
		assertEquals(Arrays.asList("1=10/null", "3=30/300", "5=50/300"),
				obs(l.leftJoin(r, (a, b) -> a + "/" + b, GenericInterpolators.prev()).materialize()));
		assertEquals(Arrays.asList("1=10/null", "5=50/null"), obs(l.leftOuterJoin(r, (a, b) -> a + "/" + b).materialize()));
		// Only right ticks are kept. At tick 2 the next left value is 30; after tick 5 there is
		// none, so tick 6 gets -1.
		assertEquals(Arrays.asList("2=30/200", "3=30/300", "6=-1/600"),
				obs(l.rightJoin(r, (a, b) -> a + "/" + b, GenericInterpolators.next(-1)).materialize()));
		assertEquals(Arrays.asList("2=null/200", "6=null/600"), obs(l.rightOuterJoin(r, (a, b) -> a + "/" + b).materialize()));
		// Each result starts from "" and appends the value at the same position from left and from
		// both copies of r; the tick comes from the left side.
		assertEquals(Arrays.asList("1=:10:200:200", "3=:30:300:300", "5=:50:600:600"),
				obs(l.indexJoin(Arrays.asList(r, r), "", (acc, v) -> acc + ":" + v).materialize()));
	}

	@Test
	void interpolatorGetsItsHistoryAndFutureSizes() {
		Interpolator<Integer> meanOfTwoBefore = (history, future, tick) ->
				history.stream().mapToInt(Observation::getValue).sum() / history.size();
		// The -1 shows up where history is empty, at tick 1. At tick 3 the right side has its own
		// value 300, which is used as it is.
		Interpolator<Integer> sized = GenericInterpolators.create(meanOfTwoBefore, -1, 2, 0);
		// at 5 the two right values before it are 200 and 300; at 1 there is no history
		assertEquals(Arrays.asList("1=-1", "3=300", "5=250"), obs(l.leftJoin(r, (a, b) -> b, sized).materialize()));
		// only the requested range of the left side is joined, the right side is read as a whole
		assertEquals(Arrays.asList("5=250"), obs(l.leftJoin(r, (a, b) -> b, sized).materialize(4, 5)));
	}

	@Test
	void boundJoinsCoverBothRanges() {
		BoundTimeSeries<String> joined = left.innerJoin(right, (a, b) -> a + "/" + b);
		assertEquals(Arrays.asList("3=30/300"), obs(joined));
		// The bounds 1..6 span both inputs even though only tick 3 matched.
		assertEquals(1, joined.getLowerBound());
		assertEquals(6, joined.getUpperBound());
		// the full join over the widened bounds still sees the ticks of both sides
		assertEquals(5, left.fullJoin(right, (a, b) -> a).size());
	}
}
