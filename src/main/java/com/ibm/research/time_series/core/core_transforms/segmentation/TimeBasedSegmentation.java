package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.constants.Padding;
import com.ibm.research.time_series.core.constants.ResultingTimeStamp;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

/**
 * Windows of window ticks starting every step ticks from the start of the range. Without padding
 * only windows inside the range are made; RIGHT (or BOTH) adds the windows that start in the range
 * and end after it, LEFT (or BOTH) the windows that start before it and end in it. Windows without
 * observations are left out.
 */
class TimeBasedSegmentation<T> extends UnaryTransform<T, Segment<T>> {
	private static final long serialVersionUID = 7062385262212442281L;
	private final long window;
	private final long step;
	private final Padding padding;
	private final ResultingTimeStamp resultingTimeStamp;

	TimeBasedSegmentation(long window, long step, Padding padding, ResultingTimeStamp resultingTimeStamp) {
		this.window = window;
		this.step = step;
		this.padding = padding;
		this.resultingTimeStamp = resultingTimeStamp;
	}

	@Override
	public ObservationCollection<Segment<T>> evaluate(long from, long to, boolean snap) {
		if (snap) {
			ObservationCollection<T> range = timeSeries.materialize(from, to, true);
			if (!range.isEmpty()) {
				from = Math.min(from, range.first().getTimeTick());
				to = Math.max(to, range.last().getTimeTick());
			}
		}
		boolean left = padding == Padding.LEFT || padding == Padding.BOTH;
		boolean right = padding == Padding.RIGHT || padding == Padding.BOTH;
		long firstStart = from;
		if (left) {
			while (firstStart - step + window - 1 >= from) firstStart -= step;
		}
		long lastStart = right ? to : to - window + 1;
		TSBuilder<Segment<T>> builder = Observations.newBuilder();
		if (lastStart < firstStart) return builder.result();
		ObservationCollection<T> values = timeSeries.materialize(firstStart, lastStart + window - 1, false);
		for (long start = firstStart; start <= lastStart; start += step) {
			long end = start + window - 1;
			ObservationCollection<T> part = values.subSet(start, true, end, true);
			if (part.isEmpty()) continue;
			long tick = resultingTimeStamp == ResultingTimeStamp.END_OF_WINDOW ? end : start;
			builder.add(tick, Segment.fromSeries(start, end, part));
		}
		return builder.result();
	}
}
