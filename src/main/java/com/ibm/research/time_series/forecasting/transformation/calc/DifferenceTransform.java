package com.ibm.research.time_series.forecasting.transformation.calc;

import com.ibm.research.time_series.forecasting.transformation.AbstractDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.util.OnlineDifferencer;

import java.util.Arrays;

/**
 * Performs differencing of adjacent values
 */
public class DifferenceTransform extends AbstractDataTransform implements IOnlineDataTransform {

	private static final long serialVersionUID = -2274735981902932806L;
	protected final OnlineDifferencer differencer;
	protected final int diffOrder;
	private int count = 0;
	private TimeBuffer timeBuffer = null;
	private long lastTime = -1;
	private boolean scaleByTime;

	/**
	 * Constructs a DifferenceTransform of specified order
	 * 
	 * @param diffOrder
	 *            - the order of differencing to perform
	 * @param scaleByTime
	 *            - if <code>true</code>, indicates that the difference should be
	 *            divided by the raw timestamp distance between previous value and
	 *            subsequent value (rather than by uniform index offset)
	 */
	public DifferenceTransform(int diffOrder, boolean scaleByTime) {
		this.diffOrder = diffOrder;
		this.scaleByTime = scaleByTime;
		// A diffOrder of zero or less builds no differencer, and transform then passes every
		// sample through unchanged.
		if (diffOrder > 0) {
			differencer = new OnlineDifferencer(diffOrder);
		} else {
			differencer = null;
		}
	}

	@Override
	public TransformedData transform(long time, double value) {
		TransformedData rv;
		if (differencer == null) {
			rv = new TransformedData(time, value);
		} else {
			double diff = differencer.difference(value);
			if (scaleByTime) {
				// The divisor is the time gap since the previous call, so the difference becomes a
				// rate per time unit rather than per sample.
				diff = diff / (time - lastTime);
			}
			// The first diffOrder samples return null while their times are buffered. The buffer
			// has room for these plus the sample that completes the history.
			if (count < diffOrder) {
				if (timeBuffer == null) {
					timeBuffer = new TimeBuffer(diffOrder + 1);
				}
				timeBuffer.append(time);
				rv = null;
			} else if (count == diffOrder) {
				// append time so we get the full buffer
				timeBuffer.append(time);
				long[] times = timeBuffer.getBuffer();
				// the first diff cannot be real
				double[] values = new double[diffOrder + 1];
				// The first available difference is back-filled to every buffered time, so no time
				// is lost. For order 1 at times 5 and 8, both get the same value.
				Arrays.fill(values, diff);
				rv = new TransformedData(times, values);
			} else {
				rv = new TransformedData(time, diff);
			}
			count++;
			lastTime = time;
		}
		return rv;
	}

	@Override
	public void reset() {
		// After a reset, the next diffOrder samples again return null while their times are
		// re-buffered.
		count = 0;
		timeBuffer = null;
	}

}
