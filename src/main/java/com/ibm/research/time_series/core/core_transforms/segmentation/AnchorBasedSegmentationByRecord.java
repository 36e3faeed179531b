package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Iterator;

class AnchorBasedSegmentationByRecord<T> extends UnaryTransform<T, Segment<T>> {

	private FilterFunction<T> anchorF;
	private double perc;
	private boolean includeAnchor;
	private boolean enforceSize;
	private int leftWindow;
	private int rightWindow;

	AnchorBasedSegmentationByRecord(FilterFunction<T> anchorF, int leftWindow, int rightWindow, double perc, boolean enforceSize, boolean includeAnchor) {
		this.anchorF = anchorF;
		this.leftWindow = leftWindow;
		this.rightWindow = rightWindow;
		this.perc = perc;
		this.enforceSize = enforceSize;
		this.includeAnchor = includeAnchor;
	}

	/**
	 * Build segments based on a anchor function and the number of tuples before and after the anchor.
	 * Note, segments are dependent on the time span used to query which means
	 * that given the same data, different time spans could generate different segments
	 */

	@Override
	public ObservationCollection<Segment<T>> evaluate(long tick1, long tick2, boolean inclusiveTick1) {

		TSBuilder builder = Observations.newBuilder();
		
		//Get the Time Series within the times
		BoundTimeSeries<T> values = getTimeSeries().getValues(tick1, tick2, inclusiveTick1);
		
		values.forEach(o -> {
			if (!anchorF.evaluate(o.getValue())) return;
			
			// When perc is NaN every anchor is kept. Otherwise each anchor is kept with
			// probability perc, so repeated calls can give different segments.
			if ((!Double.isNaN(perc)) && !(Math.random() < perc)) return;

			// The inclusive headSet in descending order starts at the anchor itself. The first
			// next() is therefore always the anchor, followed by earlier records, nearest first.
			Iterator<Observation<T>> iter1 = values.headSet(o.getTimeTick(), true).descendingIterator();
			
			int counter = 0;
			
			TSBuilder b = Observations.newBuilder();

			if (includeAnchor) {
				b.add(iter1.next());
			} else {
				iter1.next(); // we need to exclude the current tuple, also eliminating the use of just recalling tailSet without first
			}

			while ((iter1.hasNext()) && (counter < leftWindow)) {
				b.add(iter1.next());
				counter++;
			}
				
			// With enforceSize, an anchor that has fewer than leftWindow earlier records in the
			// queried range yields no segment.
			if ((counter < leftWindow) && (enforceSize)) return;

			counter = 0;

			// The exclusive tailSet keeps the anchor from being added a second time.
			Iterator<Observation<T>> iter2 = values.tailSet(o.getTimeTick(), false).iterator();

			while ((iter2.hasNext()) && (counter < rightWindow)) {
				b.add(iter2.next());
				counter++;
			}

			if ((counter < rightWindow) && (enforceSize)) return;

			// Each segment is keyed by its anchor's tick.
			builder.add(o.getTimeTick(),Segment.fromSeries(b.result()));
		});

		return builder.result();
	}

	@Override
	public Object clone() {
		return new AnchorBasedSegmentationByRecord<>(anchorF, leftWindow, rightWindow, perc, enforceSize, includeAnchor);
	}


}
