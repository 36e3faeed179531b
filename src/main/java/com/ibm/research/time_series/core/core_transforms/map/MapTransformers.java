/*
 * Builds transforms that materialize their input over the requested range and rebuild the output
 * with a TSBuilder. Value maps keep each tick, and observation maps let the function choose the
 * ticks. Flat maps may emit zero or many results per input, and the filter copies passing
 * observations unchanged. NaryMap instead groups the values of several series by tick and calls
 * the function once per tick.
 */
package com.ibm.research.time_series.core.core_transforms.map;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.functions.NaryMapFunction;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.NaryTransform;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Transforms that map each observation on its own.
 */
public class MapTransformers {

	/** maps each value; the ticks stay */
	public static <T, T2> UnaryTransform<T, T2> unaryMap(UnaryMapFunction<T, T2> func) {
		return new UnaryMap<>(func);
	}

	/** maps each value together with its position (from 0) in the materialized range */
	public static <T, T2> UnaryTransform<T, T2> mapWithIndex(BinaryMapFunction<Integer, T, T2> func) {
		// The index counts positions within the materialized range, so the same observation gets a
		// different index when the range starts at a different tick.
		return new MapWithIndex<>(func);
	}

	/** maps each observation; the new observations may have other ticks */
	public static <T, T2> UnaryTransform<T, T2> mapObservation(UnaryMapFunction<Observation<T>, Observation<T2>> func) {
		return new MapObservation<>(func);
	}

	/** maps each value to any number of values, all at the tick of the value */
	public static <T, T2> UnaryTransform<T, T2> flatMap(UnaryMapFunction<T, Iterable<T2>> func) {
		return new FlatMap<>(func);
	}

	/** maps each observation to any number of observations */
	public static <T, T2> UnaryTransform<T, T2> flatMapObservation(UnaryMapFunction<Observation<T>, Iterable<Observation<T2>>> func) {
		return new FlatMapObservation<>(func);
	}

	/** keeps the observations whose value passes the predicate */
	public static <T> UnaryTransform<T, T> filter(FilterFunction<T> predicate) {
		return new Filter<>(predicate);
	}

	/**
	 * Maps the values of all series at each tick: for every tick of any series, the function gets
	 * the values at that tick of the root series and then of the tail series (in order), leaving
	 * out a series without a value there.
	 */
	public static <T, T2> NaryTransform<T, T2> naryMap(NaryMapFunction<T, T2> func) {
		return new NaryMap<>(func);
	}

	static class UnaryMap<T, T2> extends UnaryTransform<T, T2> {
		private static final long serialVersionUID = -6001338807389391433L;
		private final UnaryMapFunction<T, T2> func;

		UnaryMap(UnaryMapFunction<T, T2> func) {
			this.func = func;
		}

		@Override
		public ObservationCollection<T2> evaluate(long from, long to, boolean snap) {
			ObservationCollection<T> input = timeSeries.materialize(from, to, snap);
			// Each input yields exactly one output, so the builder can be sized to the input up
			// front.
			TSBuilder<T2> builder = Observations.newBuilder(input.size());
			input.forEach(o -> builder.add(o.getTimeTick(), func.evaluate(o.getValue())));
			return builder.result();
		}
	}

	static class MapWithIndex<T, T2> extends UnaryTransform<T, T2> {
		private static final long serialVersionUID = 2796338213496420779L;
		private final BinaryMapFunction<Integer, T, T2> func;

		MapWithIndex(BinaryMapFunction<Integer, T, T2> func) {
			this.func = func;
		}

		@Override
		public ObservationCollection<T2> evaluate(long from, long to, boolean snap) {
			ObservationCollection<T> input = timeSeries.materialize(from, to, snap);
			TSBuilder<T2> builder = Observations.newBuilder(input.size());
			// Indexes restart at 0 for each evaluation. Input ticks 5 and 9 get indexes 0 and 1.
			int index = 0;
			for (Observation<T> o : input) {
				// The post-increment passes the current index and then advances it for the next
				// observation.
				builder.add(o.getTimeTick(), func.evaluate(index++, o.getValue()));
			}
			return builder.result();
		}
	}

	static class MapObservation<T, T2> extends UnaryTransform<T, T2> {
		private static final long serialVersionUID = 3551808960307264290L;
		private final UnaryMapFunction<Observation<T>, Observation<T2>> func;

		MapObservation(UnaryMapFunction<Observation<T>, Observation<T2>> func) {
			this.func = func;
		}

		@Override
		public ObservationCollection<T2> evaluate(long from, long to, boolean snap) {
			ObservationCollection<T> input = timeSeries.materialize(from, to, snap);
			TSBuilder<T2> builder = Observations.newBuilder(input.size());
			// The returned observation is added as it is, tick included, so the output ticks come
			// from the function and not from the input.
			input.forEach(o -> builder.add(func.evaluate(o)));
			return builder.result();
		}
	}

	static class FlatMap<T, T2> extends UnaryTransform<T, T2> {
		private static final long serialVersionUID = -2468990418960367318L;
		private final UnaryMapFunction<T, Iterable<T2>> func;

		FlatMap(UnaryMapFunction<T, Iterable<T2>> func) {
			this.func = func;
		}

		@Override
		public ObservationCollection<T2> evaluate(long from, long to, boolean snap) {
			// The builder is not pre-sized because each value may expand into any number of
			// outputs.
			TSBuilder<T2> builder = Observations.newBuilder();
			for (Observation<T> o : timeSeries.materialize(from, to, snap)) {
				// Every element of the returned iterable is placed at the input's tick, so one
				// tick can carry several values. An empty iterable drops the tick altogether.
				func.evaluate(o.getValue()).forEach(v -> builder.add(o.getTimeTick(), v));
			}
			return builder.result();
		}
	}

	static class FlatMapObservation<T, T2> extends UnaryTransform<T, T2> {
		private static final long serialVersionUID = 8896153170226567733L;
		private final UnaryMapFunction<Observation<T>, Iterable<Observation<T2>>> func;

		FlatMapObservation(UnaryMapFunction<Observation<T>, Iterable<Observation<T2>>> func) {
			this.func = func;
		}

		@Override
		public ObservationCollection<T2> evaluate(long from, long to, boolean snap) {
			TSBuilder<T2> builder = Observations.newBuilder();
			for (Observation<T> o : timeSeries.materialize(from, to, snap)) {
				// Each returned observation is added with its own tick. An empty iterable
				// contributes nothing.
				func.evaluate(o).forEach(builder::add);
			}
			return builder.result();
		}
	}

	static class Filter<T> extends UnaryTransform<T, T> {
		private static final long serialVersionUID = -2617616930546592522L;
		private final FilterFunction<T> predicate;

		Filter(FilterFunction<T> predicate) {
			this.predicate = predicate;
		}

		@Override
		public ObservationCollection<T> evaluate(long from, long to, boolean snap) {
			TSBuilder<T> builder = Observations.newBuilder();
			for (Observation<T> o : timeSeries.materialize(from, to, snap)) {
				// On a match the original observation, tick and value, is added.
				if (predicate.evaluate(o.getValue())) builder.add(o);
			}
			return builder.result();
		}
	}

	static class NaryMap<T, T2> extends NaryTransform<T, T2> {
		private static final long serialVersionUID = 5187390151599627740L;
		private final NaryMapFunction<T, T2> func;

		NaryMap(NaryMapFunction<T, T2> func) {
			this.func = func;
		}

		@Override
		public ObservationCollection<T2> evaluate(long from, long to, boolean snap) {
			// The root goes first and the tail follows in its order, so the values in each tick's
			// list keep that series order.
			List<TimeSeries<T>> all = new ArrayList<>();
			all.add(getTimeSeriesRoot());
			all.addAll(getTimeSeriesTail());
			// TreeMap keeps ticks ascending, so the function is called in tick order. A series
			// without a value at a tick adds nothing there, and a series with two observations at
			// one tick adds both. For example, a root of (1,a),(3,b) and a tail of (1,c) give
			// [a,c] at 1 and [b] at 3.
			TreeMap<Long, List<T>> byTick = new TreeMap<>();
			for (TimeSeries<T> series : all) {
				for (Observation<T> o : series.materialize(from, to, snap)) {
					byTick.computeIfAbsent(o.getTimeTick(), t -> new ArrayList<>()).add(o.getValue());
				}
			}
			// There is one output per distinct tick, so the builder is sized to the map.
			TSBuilder<T2> builder = Observations.newBuilder(byTick.size());
			byTick.forEach((tick, values) -> builder.add(tick, func.evaluate(values)));
			return builder.result();
		}
	}
}
