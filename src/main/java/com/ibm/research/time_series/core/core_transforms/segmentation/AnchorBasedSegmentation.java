package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.List;
import java.util.stream.Collectors;

/**
 * For each anchor (an observation whose value passes anchorF) in the range, the segment from
 * windowBack ticks before to windowForward ticks after it, at the anchor's tick. The window may
 * reach outside the range. Unless perc is NaN, each anchor is kept with probability perc.
 */
class AnchorBasedSegmentation<T> extends UnaryTransform<T, Segment<T>> {
	private static final long serialVersionUID = -4424719424585400431L;
	private final FilterFunction<T> anchorF;
	private final long windowBack;
	private final long windowForward;
	private final double perc;

	AnchorBasedSegmentation(FilterFunction<T> anchorF, long windowBack, long windowForward, double perc) {
		this.anchorF = anchorF;
		this.windowBack = windowBack;
		this.windowForward = windowForward;
		this.perc = perc;
	}

	@Override
	public ObservationCollection<Segment<T>> evaluate(long from, long to, boolean snap) {
		List<Observation<T>> anchors = timeSeries.materialize(from, to, snap).stream()
				.filter(o -> anchorF.evaluate(o.getValue()))
				.filter(o -> Double.isNaN(perc) || Math.random() < perc)
				.collect(Collectors.toList());
		TSBuilder<Segment<T>> builder = Observations.newBuilder();
		if (anchors.isEmpty()) return builder.result();
		ObservationCollection<T> values = timeSeries.materialize(anchors.get(0).getTimeTick() - windowBack,
				anchors.get(anchors.size() - 1).getTimeTick() + windowForward, false);
		for (Observation<T> anchor : anchors) {
			long start = anchor.getTimeTick() - windowBack;
			long end = anchor.getTimeTick() + windowForward;
			builder.add(anchor.getTimeTick(), Segment.fromSeries(start, end, values.subSet(start, true, end, true)));
		}
		return builder.result();
	}
}
