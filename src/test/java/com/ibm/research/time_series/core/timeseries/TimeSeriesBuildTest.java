/*
 * Checks how observations become series: a builder sorts observations by tick as they arrive, a
 * bound series is cut to a tick range or snapped to its neighbours, and annotations computed by
 * reducers travel with the data. It also checks that a series built from a mutable collection
 * either copies it or shares it. The obs helper renders each observation as tick=value, so whole
 * series compare as lists of strings; the other test classes in this package import it.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class TimeSeriesBuildTest {

	/**
	 * Renders in stream order, so each assert on its output also checks the order of the ticks.
	 */
	static <T> List<String> obs(ObservationCollection<T> oc) {
		return oc.stream().map(o -> o.getTimeTick() + "=" + o.getValue()).collect(Collectors.toList());
	}

	@Test
	void buildMaterializeAndAnnotate() {
		TSBuilder<Double> builder = Observations.newBuilder();
		// Observations arrive out of order (5, 1, 3, 9); the next assert shows the result comes
		// back sorted by tick.
		builder.add(5, 5.0).add(new Observation<>(1, 1.0)).addAll(new Observation<>(3, 3.0), new Observation<>(9, 9.0));
		BoundTimeSeries<Double> bound = builder.result();
		assertEquals(Arrays.asList("1=1.0", "3=3.0", "5=5.0", "9=9.0"), obs(bound));

		TimeSeries<Double> ts = TimeSeries.fromObservations(bound);
		// Range 2..6 keeps only ticks 3 and 5, yet the result records the requested bounds 2 and 6
		// rather than the ticks it holds.
		BoundTimeSeries<Double> range = ts.materialize(2, 6);
		assertEquals(Arrays.asList("3=3.0", "5=5.0"), obs(range));
		assertEquals(2, range.getLowerBound());
		assertEquals(6, range.getUpperBound());
		// snapping widens the range to the neighbouring observations
		assertEquals(Arrays.asList("1=1.0", "3=3.0", "5=5.0", "9=9.0"), obs(ts.materialize(2, 6, true)));
		// count covers the whole series, not the range materialized above.
		assertEquals(4, ts.count());

		// Over the range, sum is 3.0 + 5.0 = 8.0 and size is 2; adding annotations leaves the
		// observations unchanged.
		BoundTimeSeries<Double> annotated = range.addAnnotation("sum", new UnaryReducer<Double, Double>() {
			@Override
			public Double reduceSegment(Segment<Double> segment) {
				return segment.stream().mapToDouble(Observation::getValue).sum();
			}
		}).addAnnotation("size", s -> s.size());
		assertEquals(8.0, (Double) annotated.getAnnotation("sum"));
		assertEquals(2, (Integer) annotated.getAnnotation("size"));
		assertEquals(obs(range), obs(annotated));

		// A plain list gets ticks 0, 1, 2 from the positions of its items.
		TimeSeries<String> list = TimeSeries.list(Arrays.asList("a", "b", "c"));
		assertEquals(Arrays.asList("0=a", "1=b", "2=c"), obs(list.materialize()));
	}

	@Test
	void duplicateTicksAreCombinedAndTrsIsKept() {
		TRS trs = TRS.of(Duration.ofMinutes(1), ZonedDateTime.of(2020, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC));
		TSBuilder<Integer> builder = Observations.newBuilder();
		builder.add(2, 1).add(1, 5).add(2, 3);
		// Tick 2 was added twice, with values 1 and 3, and the combiner sums them to 4. The TRS
		// passes through unchanged, and toString prints tick 2 as two one-minute steps past the
		// start instant.
		BoundTimeSeries<Integer> combined = builder.result(trs, values -> values.stream().mapToInt(Integer::intValue).sum());
		assertEquals(Arrays.asList("1=5", "2=4"), obs(combined));
		assertEquals(trs, combined.getTRS());
		assertTrue(combined.toString().contains("2020-01-01T00:02Z"));
	}

	@Test
	void sourceIsCopiedUnlessAskedNotTo() {
		com.ibm.research.time_series.core.utils.MutableObservationCollection<Integer> data = new com.ibm.research.time_series.core.utils.MutableObservationCollection<>();
		data.add(new Observation<>(1, 1));
		TimeSeries<Integer> copied = TimeSeries.fromObservations(data);
		TimeSeries<Integer> shared = TimeSeries.fromObservations(data, false);
		data.add(new Observation<>(2, 2));
		assertEquals(1, copied.count());
		assertEquals(2, shared.count());
		assertTrue(Observations.empty().toTimeSeries().materialize().isEmpty());
	}
}
