package com.ibm.research.time_series.ml.analytics.transform.ma;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import org.apache.commons.collections4.queue.CircularFifoQueue;

/**
 * Windowed rolling MA calculation with the window to the left and with
 * possible missing values. Values seen before half a window has been buffered,
 * missing values, and values whose window holds only missing values get
 * assigned -1E9.
 */
public class LeftMovingAverageTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> {
	private static final long serialVersionUID = -8590898926453008137L;

	private final int windowSize;
	/**
	 * Missing values are queued too, so they take window slots and push older values out.
	 */
	private final CircularFifoQueue<Double> queue;
	private int count = 0;

	public LeftMovingAverageTransform(int windowSize) {
		if (windowSize < 2)
			throw new IllegalArgumentException("The window size needs to be at least 2.");

		this.windowSize = windowSize;
		queue = new CircularFifoQueue<>(windowSize);
	}

	@Override
	public Observation<Double> transform(Observation<Double> sample) {
		queue.add(sample.getValue());
		// count is never reset. With windowSize 4, the first two samples get -1E9 and averages
		// start at the third sample.
		count++;

		// Send a moving average only if we buffered half of the window size.
		if (count <= windowSize / 2 || UtilsMath.isMissingValue(sample.getValue()))
			return new Observation<Double>(sample.getTimeTick(), -1E9);

		Double avg = computeAverage();

		return new Observation<Double>(sample.getTimeTick(), avg);
	}

	/**
	 * Averages only the non-missing values in the window; if every value is missing, it returns
	 * -1E9.
	 */
	private Double computeAverage() {
		Double avg = -1E9;
		Double sum = 0D;
		int num = 0;
		for (Double val: queue) {

			// ignore missing values.
			if (UtilsMath.isMissingValue(val))
				continue;

			num++;
			sum += val;
		}

		if (num > 0)
			avg = sum / num;

		return avg;
	}

	@Override
	public PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
		throw new UnsupportedOperationException("Cloning is not supported");
	}
}
