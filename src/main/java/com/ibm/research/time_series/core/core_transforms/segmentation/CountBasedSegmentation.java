/*
 * Cuts the materialized range into windows of consecutive observations counted by index, not by
 * time, starting every step observations. Each window becomes a segment placed at the tick of its
 * first observation.
 */
package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.List;

/**
 * Windows of a number of consecutive observations, each at the tick of its first observation.
 * Without enforceSize, the windows running past the last observation are kept, shortened.
 */
class CountBasedSegmentation<T> extends UnaryTransform<T, Segment<T>> {
	private static final long serialVersionUID = -1236468133377436451L;
	private final long window;
	private final long step;
	private final boolean enforceSize;

	CountBasedSegmentation(long window, long step, boolean enforceSize) {
		this.window = window;
		this.step = step;
		this.enforceSize = enforceSize;
	}

	@Override
	public ObservationCollection<Segment<T>> evaluate(long from, long to, boolean snap) {
		List<Observation<T>> values = timeSeries.materialize(from, to, snap).toList();
		TSBuilder<Segment<T>> builder = Observations.newBuilder();
		for (long i = 0; i < values.size(); i += step) {
			long end = i + window;
			// With 5 values, window 3 and step 2, windows are [0,3), [2,5) and then [4,7); that
			// last one runs past the end, so enforceSize drops it, otherwise it is cut to [4,5).
			if (end > values.size()) {
				if (enforceSize) break;
				end = values.size();
			}
			// The indices are longs, so they are cast for subList, which gives a view of the
			// materialized list.
			List<Observation<T>> part = values.subList((int) i, (int) end);
			builder.add(part.get(0).getTimeTick(), Segment.fromSeries(new MutableObservationCollection<>(part, true, null)));
		}
		return builder.result();
	}
}
