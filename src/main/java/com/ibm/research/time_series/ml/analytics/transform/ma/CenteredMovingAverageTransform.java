package com.ibm.research.time_series.ml.analytics.transform.ma;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import org.apache.commons.collections4.queue.CircularFifoQueue;

/**
 * Windowed rolling MA calculation centered in the window. Once the window is filled, each
 * result carries the time tick of the window's center sample and the average of the window.
 */
public class CenteredMovingAverageTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> {
	private static final long serialVersionUID = -2462740137112958672L;

	private final int windowSize;
	private final CircularFifoQueue<Observation<Double>> queue;
	private final int centerPointIndex;

	public CenteredMovingAverageTransform(int windowSize) {
		// An odd size gives one exact center. For size 5, centerPointIndex is 2, with two samples
		// on each side.
		if (windowSize < 3 || windowSize % 2 == 0)
			throw new IllegalArgumentException("The window size needs to be an odd number of at least 3.");

		this.windowSize = windowSize;

		queue = new CircularFifoQueue<>(windowSize);
		centerPointIndex = windowSize / 2;
	}

	@Override
	public Observation<Double> transform(Observation<Double> sample) {
		// Null samples and null values are skipped and never take a slot, but a full window still
		// emits its current average again.
		if (sample != null && sample.getValue() != null) {
			queue.add(sample);
		}

		if (queue.size() < windowSize)
			// wait until the window is filled before sending any MA data.
			return null;
		
		// The queue evicts its oldest entry when full, so index 0 is always the oldest and the
		// center index follows arrival order.
		return new Observation<Double>(queue.get(centerPointIndex).getTimeTick(), UtilsMath.getWindowAverage(queue));
	}

	@Override
	public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
		throw new UnsupportedOperationException("Cloning is not supported");
	}
}
