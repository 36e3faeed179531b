package com.ibm.research.time_series.core.core_transforms.duplicate;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Transforms for series that hold several observations at one tick.
 */
public class DuplicateTransformers {

	/**
	 * One observation per tick: the values of the observations sharing a tick, in the order they
	 * were added, are combined by the function.
	 */
	public static <T> UnaryTransform<T, T> combineDuplicateTimeTicks(UnaryMapFunction<List<T>, T> combine) {
		return new CombineDuplicateTimeTicks<>(combine);
	}

	static class CombineDuplicateTimeTicks<T> extends UnaryTransform<T, T> {
		private static final long serialVersionUID = -2967014620474930186L;
		private final UnaryMapFunction<List<T>, T> combine;

		CombineDuplicateTimeTicks(UnaryMapFunction<List<T>, T> combine) {
			this.combine = combine;
		}

		@Override
		public ObservationCollection<T> evaluate(long from, long to, boolean snap) {
			TSBuilder<T> builder = Observations.newBuilder();
			List<T> values = new ArrayList<>();
			long tick = 0;
			for (Observation<T> o : timeSeries.materialize(from, to, snap)) {
				if (!values.isEmpty() && o.getTimeTick() != tick) {
					builder.add(tick, combine.evaluate(values));
					values = new ArrayList<>();
				}
				tick = o.getTimeTick();
				values.add(o.getValue());
			}
			if (!values.isEmpty()) builder.add(tick, combine.evaluate(values));
			return builder.result();
		}
	}
}
