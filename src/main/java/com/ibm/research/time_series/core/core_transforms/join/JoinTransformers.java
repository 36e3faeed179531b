package com.ibm.research.time_series.core.core_transforms.join;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.NaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.TimeSeriesUtils;

/**
 * Joins of series. The temporal joins pair observations by tick. Where one side has no value at a
 * tick, its interpolator gets up to getHistorySize observations of that side before the tick and
 * up to getFutureSize after it (taken from the whole side, not only the requested range).
 */
public class JoinTransformers {

	/**
	 * Joins by position: the i-th observation of the root and of each tail series (in order) are
	 * folded, starting from init, into one value at the tick of the root's i-th observation. The
	 * result is as long as the shortest series.
	 */
	public static <T, T2> NaryTransform<T, T2> indexJoin(T2 init, BinaryMapFunction<T2, T, T2> func) {
		return new IndexJoin<>(init, func);
	}

	/** the ticks present in both series */
	public static <L, R, O> BinaryTransform<L, R, O> innerJoin(BinaryMapFunction<L, R, O> func) {
		return new InnerJoin<>(func);
	}

	/** the ticks of either series; a side without a value at a tick gets its interpolated value */
	public static <L, R, O> BinaryTransform<L, R, O> fullJoin(BinaryMapFunction<L, R, O> func, Interpolator<L> leftInterpolator, Interpolator<R> rightInterpolator) {
		return new FullJoin<>(func, leftInterpolator, rightInterpolator);
	}

	/**
	 * The ticks of the left series, with the right value at the tick or interpolated. With
	 * skipMatches (the outer join), only the left ticks the right series lacks.
	 */
	public static <L, R, O> BinaryTransform<L, R, O> leftJoin(BinaryMapFunction<L, R, O> func, Interpolator<R> rightInterpolator, boolean skipMatches) {
		return new LeftJoin<>(func, rightInterpolator, skipMatches);
	}

	/**
	 * The ticks of the right series, with the left value at the tick or interpolated. With
	 * skipMatches (the outer join), only the right ticks the left series lacks.
	 */
	public static <L, R, O> BinaryTransform<L, R, O> rightJoin(BinaryMapFunction<L, R, O> func, Interpolator<L> leftInterpolator, boolean skipMatches) {
		return new RightJoin<>(func, leftInterpolator, skipMatches);
	}

	static <T> T interpolate(Interpolator<T> interpolator, ObservationCollection<T> side, long tick) {
		return interpolator.interpolate(
				TimeSeriesUtils.takeBefore(interpolator.getHistorySize(), tick, side),
				TimeSeriesUtils.takeAfter(interpolator.getFutureSize(), tick, side),
				tick);
	}

	/**
	 * The left or right join, seen from the side whose ticks it keeps: each observation of kept is
	 * joined with the other side's value at its tick, or with the interpolated one where the
	 * other side has none. With skipMatches, the ticks the other side has are left out.
	 */
	static <K, V, O> ObservationCollection<O> sideJoin(ObservationCollection<K> kept, ObservationCollection<V> otherAll, Interpolator<V> otherInterpolator,
			BinaryMapFunction<K, V, O> func, boolean skipMatches) {
		TSBuilder<O> builder = Observations.newBuilder();
		for (Observation<K> k : kept) {
			if (otherAll.contains(k.getTimeTick())) {
				if (!skipMatches)
					builder.add(k.getTimeTick(), func.evaluate(k.getValue(), otherAll.ceiling(k.getTimeTick()).getValue()));
			} else {
				builder.add(k.getTimeTick(), func.evaluate(k.getValue(), interpolate(otherInterpolator, otherAll, k.getTimeTick())));
			}
		}
		return builder.result();
	}

	static class IndexJoin<T, T2> extends NaryTransform<T, T2> {
		private static final long serialVersionUID = 1808925372302700316L;
		private final T2 init;
		private final BinaryMapFunction<T2, T, T2> func;

		IndexJoin(T2 init, BinaryMapFunction<T2, T, T2> func) {
			this.init = init;
			this.func = func;
		}

		@Override
		public ObservationCollection<T2> evaluate(long from, long to, boolean snap) {
			Iterator<Observation<T>> root = getTimeSeriesRoot().materialize(from, to, snap).iterator();
			List<Iterator<Observation<T>>> tail = new ArrayList<>();
			for (TimeSeries<T> series : getTimeSeriesTail()) {
				tail.add(series.materialize(from, to, snap).iterator());
			}
			TSBuilder<T2> builder = Observations.newBuilder();
			while (root.hasNext() && tail.stream().allMatch(Iterator::hasNext)) {
				Observation<T> first = root.next();
				T2 value = func.evaluate(init, first.getValue());
				for (Iterator<Observation<T>> it : tail) {
					value = func.evaluate(value, it.next().getValue());
				}
				builder.add(first.getTimeTick(), value);
			}
			return builder.result();
		}
	}

	static class InnerJoin<L, R, O> extends BinaryTransform<L, R, O> {
		private static final long serialVersionUID = -4330467474802405585L;
		private final BinaryMapFunction<L, R, O> func;

		InnerJoin(BinaryMapFunction<L, R, O> func) {
			this.func = func;
		}

		@Override
		public ObservationCollection<O> evaluate(long from, long to, boolean snap) {
			Iterator<Observation<L>> left = getTimeSeriesLeft().materialize(from, to, snap).iterator();
			Iterator<Observation<R>> right = getTimeSeriesRight().materialize(from, to, snap).iterator();
			TSBuilder<O> builder = Observations.newBuilder();
			Observation<L> l = left.hasNext() ? left.next() : null;
			Observation<R> r = right.hasNext() ? right.next() : null;
			while (l != null && r != null) {
				if (l.getTimeTick() < r.getTimeTick()) {
					l = left.hasNext() ? left.next() : null;
				} else if (l.getTimeTick() > r.getTimeTick()) {
					r = right.hasNext() ? right.next() : null;
				} else {
					builder.add(l.getTimeTick(), func.evaluate(l.getValue(), r.getValue()));
					l = left.hasNext() ? left.next() : null;
					r = right.hasNext() ? right.next() : null;
				}
			}
			return builder.result();
		}
	}

	static class FullJoin<L, R, O> extends BinaryTransform<L, R, O> {
		private static final long serialVersionUID = 3373296722963484296L;
		private final BinaryMapFunction<L, R, O> func;
		private final Interpolator<L> leftInterpolator;
		private final Interpolator<R> rightInterpolator;

		FullJoin(BinaryMapFunction<L, R, O> func, Interpolator<L> leftInterpolator, Interpolator<R> rightInterpolator) {
			this.func = func;
			this.leftInterpolator = leftInterpolator;
			this.rightInterpolator = rightInterpolator;
		}

		@Override
		public ObservationCollection<O> evaluate(long from, long to, boolean snap) {
			ObservationCollection<L> leftAll = getTimeSeriesLeft().materialize();
			ObservationCollection<R> rightAll = getTimeSeriesRight().materialize();
			Iterator<Observation<L>> left = getTimeSeriesLeft().materialize(from, to, snap).iterator();
			Iterator<Observation<R>> right = getTimeSeriesRight().materialize(from, to, snap).iterator();
			TSBuilder<O> builder = Observations.newBuilder();
			Observation<L> l = left.hasNext() ? left.next() : null;
			Observation<R> r = right.hasNext() ? right.next() : null;
			while (l != null || r != null) {
				if (r == null || (l != null && l.getTimeTick() < r.getTimeTick())) {
					builder.add(l.getTimeTick(), func.evaluate(l.getValue(), interpolate(rightInterpolator, rightAll, l.getTimeTick())));
					l = left.hasNext() ? left.next() : null;
				} else if (l == null || l.getTimeTick() > r.getTimeTick()) {
					builder.add(r.getTimeTick(), func.evaluate(interpolate(leftInterpolator, leftAll, r.getTimeTick()), r.getValue()));
					r = right.hasNext() ? right.next() : null;
				} else {
					builder.add(l.getTimeTick(), func.evaluate(l.getValue(), r.getValue()));
					l = left.hasNext() ? left.next() : null;
					r = right.hasNext() ? right.next() : null;
				}
			}
			return builder.result();
		}
	}

	static class LeftJoin<L, R, O> extends BinaryTransform<L, R, O> {
		private static final long serialVersionUID = -7709937227427437066L;
		private final BinaryMapFunction<L, R, O> func;
		private final Interpolator<R> rightInterpolator;
		private final boolean skipMatches;

		LeftJoin(BinaryMapFunction<L, R, O> func, Interpolator<R> rightInterpolator, boolean skipMatches) {
			this.func = func;
			this.rightInterpolator = rightInterpolator;
			this.skipMatches = skipMatches;
		}

		@Override
		public ObservationCollection<O> evaluate(long from, long to, boolean snap) {
			ObservationCollection<R> rightAll = getTimeSeriesRight().materialize();
			return sideJoin(getTimeSeriesLeft().materialize(from, to, snap), rightAll, rightInterpolator, func, skipMatches);
		}
	}

	static class RightJoin<L, R, O> extends BinaryTransform<L, R, O> {
		private static final long serialVersionUID = 6329016932300405376L;
		private final BinaryMapFunction<L, R, O> func;
		private final Interpolator<L> leftInterpolator;
		private final boolean skipMatches;

		RightJoin(BinaryMapFunction<L, R, O> func, Interpolator<L> leftInterpolator, boolean skipMatches) {
			this.func = func;
			this.leftInterpolator = leftInterpolator;
			this.skipMatches = skipMatches;
		}

		@Override
		public ObservationCollection<O> evaluate(long from, long to, boolean snap) {
			ObservationCollection<L> leftAll = getTimeSeriesLeft().materialize();
			return sideJoin(getTimeSeriesRight().materialize(from, to, snap), leftAll, leftInterpolator, (r, l) -> func.evaluate(l, r), skipMatches);
		}
	}
}
