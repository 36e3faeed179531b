/*
 * Turns a stream of samples into a regular series, keeps its most recent window, and hands each
 * regular sample to the subclass's isAnomalyRegularized. Without an interpolator, the caller must
 * supply samples exactly regularInterval apart. With one, OnlineRegularizingTransform may produce
 * zero or several regular points per input; each is appended and judged in order, and only the
 * last judgment is returned. lastTime and the window buffer are shared with getLastWindow.
 */
package com.ibm.research.time_series.forecasting.anomaly.windowed;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.RegularTimeline;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.timeseries.Timeseries;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.transformation.interpolate.IOnlineInterpolator;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineRegularizingTransform;
import com.ibm.research.time_series.forecasting.util.WindowedBuffer;

import java.util.Arrays;

public abstract class AbstractWindowedAnomalyDetector implements IWindowedAnomalyDetector {

	private static final long serialVersionUID = -6462826659809177777L;
	/**
	 * Integer.MIN_VALUE marks that no sample has been seen yet, so the first sample is accepted at
	 * any time.
	 */
	private long lastTime = Integer.MIN_VALUE;
	protected final long regularInterval;
	protected final int windowSampleCount;

	private final WindowedBuffer lastWindow;
	private final OnlineRegularizingTransform regularizer;

	public AbstractWindowedAnomalyDetector(long regularInterval, long windowLength,
			IOnlineInterpolator interpolator) {
		super();

		// A window of 60 with an interval of 15 gives 4 samples. A window of 50 with 15 is
		// rejected, because 3 × 15 = 45 ≠ 50.
		if (!isIntegerDivisor(windowLength, regularInterval)) {
			throw new IllegalArgumentException("Window size is not an integer number of regular intervals");
		}
		this.windowSampleCount = (int) (windowLength / regularInterval);
		// NaN fills slots that no sample has reached yet.
		this.lastWindow = new WindowedBuffer(windowSampleCount, Double.NaN);
		this.regularInterval = regularInterval;
		if (interpolator != null) {
			regularizer = new OnlineRegularizingTransform(regularInterval, interpolator);
		} else {
			regularizer = null;
		}
	}

	protected boolean isIntegerDivisor(long windowLength, long regularInterval) {
		final double numPeriods = windowLength / (double) regularInterval;
		final int nP = (int) numPeriods;
		return nP * regularInterval == windowLength;
	}

	@Override
	public ITimeseries getLastWindow() {
		// The start time is worked back from the last sample: lastTime 100, 4 samples and an
		// interval of 10 give 70.
		final long firstTime = lastTime - (windowSampleCount - 1) * regularInterval;
		final RegularTimeline timeline = new RegularTimeline(TimeUnits.Undefined, firstTime, lastTime, regularInterval);
		// The values are copied, so the returned series does not share the buffer's array.
		final double[] values = Arrays.copyOf(lastWindow.getWindowedBuffer(), lastWindow.getBufferSize());
		return new Timeseries(timeline, values);
	}

	@Override
	public boolean isAnomaly(long time, double value) throws PMException {
		boolean anomaly = false;
		if (regularizer == null) {
			if (lastTime != Integer.MIN_VALUE && time - lastTime != regularInterval) {
				throw new IllegalStateException("Provided time is not regular");
			}
			lastTime = time;
			lastWindow.append(value);
			anomaly = isAnomalyRegularized(time, value);
		} else {
			final TransformedData data = regularizer.transform(time, value);
			if (data == null) {
				// No regular point yet means nothing is appended, and the sample is reported as
				// normal.
				return false;
			}
			final long[] times = data.times;
			final double[] values = data.values;
			for (int i = 0; i < times.length; i++) {
				lastTime = times[i];
				lastWindow.append(values[i]);
				// Earlier judgments from the same input are overwritten by later ones.
				anomaly = isAnomalyRegularized(lastTime, values[i]);
			}
		}
		return anomaly;
	}

	protected abstract boolean isAnomalyRegularized(long time, double value) throws PMException;

	@Override
	public void resetDetector() {
		lastWindow.clear();
		// Restoring the marker lets the next sample start a new timeline without the regularity
		// check.
		this.lastTime = Integer.MIN_VALUE;
		if (regularizer != null) {
			regularizer.reset();
		}
	}

}
