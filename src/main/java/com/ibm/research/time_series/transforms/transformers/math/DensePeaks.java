/*
 * Marks windows of a peak-indicator series as dense or not. The series is cut into segments of
 * window observations taken every step. Each segment's share of values matching the selected kind
 * (1 for peak, -1 for trough, either for both) is compared with the density threshold. The result
 * is 1 or 0 per segment.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundSegmentTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;

import java.util.Iterator;

class DensePeaks extends UnaryTransform<Integer, Integer> {

	private int window;
	private int step;
	private double density;
	private Peaks peaks;

	public DensePeaks(int window, int step, double density, Peaks peaks) {
		this.window = window;
		this.step = step;
		this.density = density;
		this.peaks = peaks;
	}

	@Override
	public ObservationCollection<Integer> evaluate(long from, long to, boolean fromInclusive) {
		// The whole series is segmented: from, to and fromInclusive are not applied, so the output
		// covers every segment.
		BoundSegmentTimeSeries<Integer> i = this.timeSeries.segment(this.window, this.step).materialize();
		// Output ticks are segment indices 0, 1, 2 and so on, not the original time ticks.
		long observationCtr = 0L;
		final TSBuilder<Integer> builder= Observations.newBuilder();
		for (Observation<Segment<Integer>> o : i) {
			long observations = 0L;
			long peakObservations = 0L;
			for (Iterator<Observation<Integer>> it = o.getValue().stream().iterator(); it.hasNext();) {
				Observation<Integer> observation = it.next();
				observations += 1L;
				switch (peaks) {
				case PEAK:
					if (observation.getValue() == 1) {
						peakObservations += 1L;
					}
					break;
				case TROUGH:
					if (observation.getValue() == -1) {
						peakObservations += 1L;
					}
					break;
				case PEAK_AND_TROUGH:
					if (observation.getValue() == -1 || observation.getValue() == 1) {
						peakObservations += 1L;
					}
					break;
				}
			}
			// E.g. 3 matches in a segment of 5 gives 0.6, which emits 1 at a threshold of 0.5. A
			// density equal to the threshold also counts as dense. An empty segment gives 0/0,
			// which is NaN, fails the comparison and emits 0.
			double peaksDensity = ((double) peakObservations) / ((double)observations);
			if (peaksDensity >= this.density) {
				builder.add(observationCtr, 1);
			} else {
				builder.add(observationCtr, 0);
			}
			++observationCtr;
		}
		return builder.result();
	}

	@Override
	public Object clone() {
		return new DensePeaks(this.window, this.step, this.density, this.peaks);
	}

}
