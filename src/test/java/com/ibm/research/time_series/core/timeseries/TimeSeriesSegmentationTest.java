/*
 * Checks the ways a series is cut into segments: fixed counts, time windows, anchors, change
 * points, start and end markers, and grouping by a key. It then checks bulk operations on a
 * multi-series of segments. Each segment carries its own start and end ticks, and segs prints them
 * together with the tick at which the segment is stamped. The base series has values equal to
 * their ticks, 0 through 9.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.core_transforms.map.MapTransformers;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.ibm.research.time_series.core.timeseries.TimeSeriesBuildTest.obs;
import static com.ibm.research.time_series.core.timeseries.TimeSeriesTransformTest.SUM;
import static org.junit.jupiter.api.Assertions.*;

class TimeSeriesSegmentationTest {

	/**
	 * Each value is placed at its position, so ticks run 0, 1, 2, and so on.
	 */
	static BoundTimeSeries<Integer> values(int... values) {
		TSBuilder<Integer> b = Observations.newBuilder();
		for (int i = 0; i < values.length; i++) b.add(i, values[i]);
		return b.result();
	}

	/** each segment as tick=[start,end]:values */
	static List<String> segs(ObservationCollection<? extends Segment<Integer>> segments) {
		// The leading tick is the observation's own tick, which can differ from the segment start,
		// as END_OF_WINDOW shows.
		return segments.stream().map(o -> o.getTimeTick() + "=[" + o.getValue().start + "," + o.getValue().end + "]:"
				+ o.getValue().stream().map(v -> "" + v.getValue()).collect(Collectors.joining(" "))).collect(Collectors.toList());
	}

	final TimeSeries<Integer> ts = TimeSeries.fromObservations(values(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));

	@Test
	void segmentations() {
		// Windows of 3 stepping by 2 give 0..2, 2..4, 4..6 and 6..8. The trailing partial window
		// 8..9 is dropped here and kept when the third argument is false.
		assertEquals(Arrays.asList("0=[0,2]:0 1 2", "2=[2,4]:2 3 4", "4=[4,6]:4 5 6", "6=[6,8]:6 7 8"), segs(ts.segment(3, 2).materialize()));
		assertEquals("8=[8,9]:8 9", segs(ts.segment(3, 2, false).materialize()).get(4));
		// Windows of width 4 stepping by 4 give 0..3 and 4..7; the partial window 8..11 appears
		// only with right padding. END_OF_WINDOW stamps the windows at 3, 7 and 11.
		assertEquals(Arrays.asList("0=[0,3]:0 1 2 3", "4=[4,7]:4 5 6 7"), segs(ts.segmentByTime(4, 4).materialize()));
		assertEquals(Arrays.asList("3=[0,3]:0 1 2 3", "7=[4,7]:4 5 6 7", "11=[8,11]:8 9"),
				segs(ts.segmentByTime(4, 4, Padding.RIGHT, ResultingTimeStamp.END_OF_WINDOW).materialize()));
		// The anchor at value 5 takes 2 ticks before it and 1 after, giving 3..6 stamped at tick
		// 5.
		assertEquals(Arrays.asList("5=[3,6]:3 4 5 6"), segs(ts.segmentByAnchor(v -> v == 5, 2, 1).materialize()));
		// The runs are 1 1, then 2 2 2, then the final 1, which starts its own run even though an
		// earlier run also held 1.
		assertEquals(Arrays.asList("0=[0,1]:1 1", "2=[2,4]:2 2 2", "5=[5,5]:1"),
				segs(TimeSeries.fromObservations(values(1, 1, 2, 2, 2, 1)).segmentByChangePoint().materialize()));
		// null values are compared like any other; a range holding no observation gives no segment
		TSBuilder<Integer> withNulls = Observations.newBuilder();
		withNulls.add(0, 1).add(1, null).add(2, null).add(3, 2);
		List<String> nullRuns = Arrays.asList("0=[0,0]:1", "1=[1,2]:null null", "3=[3,3]:2");
		assertEquals(nullRuns, segs(withNulls.result().toTimeSeries().segmentByChangePoint().materialize()));
		assertEquals(nullRuns, segs(withNulls.result().segmentByChangePoint()));
		// The range 20..30 lies past tick 9.
		assertTrue(ts.segmentByChangePoint().materialize(20, 30).isEmpty());
		// Markers sit at 0, 4 and 8. Each segment's end is the next marker's tick, but that
		// marker's value opens the following segment instead, so 0..4 holds 0 1 2 3. The last
		// segment ends at the last tick, 9.
		assertEquals(Arrays.asList("0=[0,4]:0 1 2 3", "4=[4,8]:4 5 6 7", "8=[8,9]:8 9"), segs(ts.segmentByMarker(v -> v % 4 == 0).materialize()));
		// The segment runs from the start marker at 2 through the end marker at 5, both included.
		assertEquals(Arrays.asList("2=[2,5]:2 3 4 5"), segs(ts.segmentByMarker(v -> v == 2, v -> v == 5).materialize()));

		// Values mod 3 form three groups; group 0 holds 0, 3, 6, 9.
		BoundMultiTimeSeries<Integer, Integer> groups = ts.materialize().groupBy(o -> o.getValue() % 3);
		assertEquals(Arrays.asList("0=0", "3=3", "6=6", "9=9"), obs(groups.get(0)));
		assertEquals(3, groups.size());
		// Each key gets one segment running from its first tick to its last.
		assertEquals(Arrays.asList("0=[0,9]:0 3 6 9", "1=[1,7]:1 4 7", "2=[2,8]:2 5 8"), segs(ts.segmentBy(o -> o.getValue() % 3).materialize()));
	}

	@Test
	void markerVariants() {
		// Dropping value 0 leaves ticks 1..9.
		TimeSeries<Integer> from1 = ts.filter(v -> v > 0);
		// markers close the segment before them; the left subset keeps what precedes the first one
		assertEquals(Arrays.asList("1=[1,4]:1 2 3 4", "4=[4,8]:5 6 7 8", "8=[8,9]:9"), segs(from1.segmentByMarker(v -> v % 4 == 0, false, true).materialize()));
		// This variant drops the values before the first marker at 4 and begins each segment on a
		// marker.
		assertEquals(Arrays.asList("4=[4,8]:4 5 6 7 8", "8=[8,9]:8 9"), segs(from1.segmentByMarker(v -> v % 4 == 0, true, true, false).materialize()));
		// start on the first start marker (1) and end on the last end marker (7) before the next start
		TimeSeries<Integer> dual = TimeSeries.fromObservations(values(0, 1, 0, 1, 2, 0, 2, 2, 1, 0, 2));
		// The values at ticks 0..10 are 0 1 0 1 2 0 2 2 1 0 2; the second segment opens on the 1
		// at tick 8 and ends on the 2 at tick 10.
		assertEquals(Arrays.asList("1=[1,7]:1 0 1 2 0 2 2", "8=[8,10]:1 0 2"), segs(dual.segmentByMarker(v -> v == 1, v -> v == 2, true, false).materialize()));
		// With the defaults, a segment runs from the last start before the next end up to that
		// end: the 1 at tick 3 to the 2 at tick 4, then tick 8 to tick 10.
		assertEquals(Arrays.asList("3=[3,4]:1 2", "8=[8,10]:1 0 2"), segs(dual.segmentByMarker(v -> v == 1, v -> v == 2).materialize()));
		// without the markers, a segment holding nothing else is left out
		assertEquals(Arrays.asList("8=[8,10]:0"), segs(dual.segmentByMarker(v -> v == 1, v -> v == 2, false, false, false, true).materialize()));
	}

	@Test
	void segmentMultiSeriesOps() {
		Map<String, BoundTimeSeries<Integer>> map = new HashMap<>();
		map.put("a", values(1, 2, 3, 4));
		// The values 1..4 at ticks 0..3 are cut into windows of 2 stepping by 2: 0..1 and 2..3.
		BoundSegmentMultiTimeSeries<String, Integer> segments = new BoundMultiTimeSeries<>(map).segment(2, 2);
		BoundSegmentMultiTimeSeries<String, Integer> annotated = segments.addSegmentAnnotation("sum", SUM);
		// The per-segment sums are 1 + 2 = 3 and 3 + 4 = 7.
		assertEquals(Arrays.asList(3, 7), annotated.get("a").stream().map(o -> (Integer) o.getValue().getAnnotation("sum")).collect(Collectors.toList()));
		assertEquals(Arrays.asList("0=[0,1]:10 20", "2=[2,3]:30 40"), segs(segments.mapSegments(v -> v * 10).get("a")));
		assertEquals(Arrays.asList("0=[0,1]:2 3", "2=[2,3]:4 5"), segs(segments.transformSegments(MapTransformers.unaryMap((Integer v) -> v + 1)).get("a")));
		// flatten keys each segment by the pair of series key and segment tick, so series "a"
		// yields two series, ("a", 0) and ("a", 2).
		BoundMultiTimeSeries<Pair<String, Long>, Integer> flat = segments.flatten();
		assertEquals(Arrays.asList("2=3", "3=4"), obs(flat.get(new Pair<>("a", 2L))));
		assertEquals(2, flat.size());
		assertEquals(Arrays.asList(3, 4), flat.get(new Pair<>("a", 2L)).stream().map(Observation::getValue).collect(Collectors.toList()));
	}
}
