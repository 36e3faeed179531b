/*
 * Checks that user-written transforms and reducers plug into series. The transform subclasses
 * implement evaluate for a requested range and snap flag and reach their inputs through the
 * inherited getters, which are set only on the copy a series binds. Reducers fold one, two or many
 * segments into a single value, over a whole series, over a range, or per window after
 * segmentation. SUM is also used by the segmentation tests.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.NaryReducer;
import com.ibm.research.time_series.core.transform.NaryTransform;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static com.ibm.research.time_series.core.timeseries.TimeSeriesBuildTest.obs;
import static com.ibm.research.time_series.core.timeseries.TimeSeriesElementWiseTest.series;
import static org.junit.jupiter.api.Assertions.*;

class TimeSeriesTransformTest {

	/** running sum from the start of the requested range */
	static class CumSum extends UnaryTransform<Integer, Integer> {
		/**
		 * The input is read over exactly the range and snap flag requested, so the running sum
		 * restarts at each range's first tick.
		 */
		@Override
		public ObservationCollection<Integer> evaluate(long from, long to, boolean snap) {
			TSBuilder<Integer> b = Observations.newBuilder();
			int sum = 0;
			for (Observation<Integer> o : getTimeSeries().materialize(from, to, snap)) {
				sum += o.getValue();
				b.add(o.getTimeTick(), sum);
			}
			return b.result();
		}
	}

	/**
	 * Subtracts right from left at shared ticks only, through an inner join, then cuts the result
	 * to the range.
	 */
	static class Difference extends BinaryTransform<Integer, Integer, Integer> {
		@Override
		public ObservationCollection<Integer> evaluate(long from, long to, boolean snap) {
			return getTimeSeriesLeft().innerJoin(getTimeSeriesRight(), (a, b) -> a - b).materialize(from, to, snap);
		}
	}

	/**
	 * Returns one observation at from: the number of root observations in range plus the number of
	 * tail series, not the number of their observations.
	 */
	static class Count extends NaryTransform<Integer, Integer> {
		@Override
		public ObservationCollection<Integer> evaluate(long from, long to, boolean snap) {
			TSBuilder<Integer> b = Observations.newBuilder();
			b.add(from, getTimeSeriesRoot().materialize(from, to, snap).size() + getTimeSeriesTail().size());
			return b.result();
		}
	}

	/**
	 * Sums the values of a segment; an empty segment gives 0.
	 */
	static final UnaryReducer<Integer, Integer> SUM = new UnaryReducer<Integer, Integer>() {
		@Override
		public Integer reduceSegment(Segment<Integer> segment) {
			return segment.stream().mapToInt(Observation::getValue).sum();
		}
	};

	@Test
	void customTransformsAndReducers() {
		TimeSeries<Integer> a = TimeSeries.fromObservations(series(1, 2, 3));
		TimeSeries<Integer> b = TimeSeries.fromObservations(series(2, 3, 4));
		CumSum cumSum = new CumSum();
		// The running sums over 10, 20, 30 are 10, 30, 60.
		assertEquals(Arrays.asList("1=10", "2=30", "3=60"), obs(a.transform(cumSum).materialize()));
		assertNull(cumSum.getTimeSeries(), "the caller's transform is not bound");
		// the transform only sees the requested range
		assertEquals(Arrays.asList("2=20", "3=50"), obs(a.transform(cumSum).materialize(2, 3)));
		// a and b share ticks 2 and 3 with equal values, so each difference is 0.
		assertEquals(Arrays.asList("2=0", "3=0"), obs(a.transform(b, new Difference()).materialize()));
		// Three root observations in 1..3 plus two tail series gives 5, stamped at the range start
		// 1.
		assertEquals(Arrays.asList("1=5"), obs(a.transform(Arrays.asList(b, b), new Count()).materialize(1, 3)));

		assertEquals(60, a.reduce(SUM));
		Integer size = a.reduce(s -> s.size());
		assertEquals(3, size);
		// Ticks 2 and 3 give 20 + 30 = 50.
		assertEquals(50, a.reduceRange(SUM, 2, 3, false));
		TimeSeries<Integer> sparse = TimeSeries.fromObservations(series(1, 4, 8));
		// No tick of 1, 4, 8 lies in 5..6, so the sum is 0; snapping takes in ticks 4 and 8 for 40
		// + 80 = 120.
		assertEquals(0, sparse.reduceRange(SUM, 5, 6, false));
		assertEquals(120, sparse.reduceRange(SUM, 5, 6, true), "snapping takes in the neighbours of the range");

		BinaryReducer<Integer, Integer, Integer> dot = new BinaryReducer<Integer, Integer, Integer>() {
			@Override
			public Integer reduceSegment(Segment<Integer> l, Segment<Integer> r) {
				return SUM.reduceSegment(l) * 1000 + SUM.reduceSegment(r);
			}
		};
		// a sums to 60 and b to 20 + 30 + 40 = 90, so the result is 60 * 1000 + 90.
		assertEquals(60090, a.reduce(b, dot));
		NaryReducer<Integer, String> sizes = new NaryReducer<Integer, String>() {
			@Override
			public String reduceSegment(List<Segment<Integer>> segments) {
				return segments.stream().map(s -> s.start + ":" + SUM.reduceSegment(s)).reduce("", String::concat);
			}
		};
		// The segments arrive as a then b, each written as start:sum, giving "1:60" followed by
		// "2:90".
		assertEquals("1:602:90", a.reduce(Arrays.asList(b), sizes));

		// reducers as transforms over segments: windows are paired by position
		assertEquals(Arrays.asList("1=30", "2=50"), obs(a.segment(2).transform(SUM).materialize()));
		// The first window of a (sum 30) pairs with the first window of b, ticks 2..3 (sum 50),
		// giving 30050; the second pair gives 50 and 70.
		assertEquals(Arrays.asList("1=30050", "2=50070"), obs(a.segment(2).transform(b.segment(2), dot).materialize()));
		assertEquals(Arrays.asList("1=1:302:50", "2=2:503:70"), obs(a.segment(2).transform(Arrays.asList(b.segment(2)), sizes).materialize()));
	}
}
