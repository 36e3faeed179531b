/*
 * Online weighted moving average over a window of 2*halfWidth+1 values, with the weights supplied
 * by subclasses through fillFilter. transform appends each value to valueHistory and returns a
 * weighted mean of the non-NaN values in the window. In delayed mode the filter is centred: output
 * is held back until the window fills and then released as halfWidth+1 points at once. Otherwise
 * the newest value is weighted from the right edge. untransform leaves values unchanged.
 */
package com.ibm.research.time_series.forecasting.transformation.smooth;

import com.ibm.research.time_series.forecasting.transformation.AbstractParsableDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.util.WindowedBuffer;

public abstract class AbstractSmoother extends AbstractParsableDataTransform implements IParsableOnlineDataTransform {
	private static final long serialVersionUID = -4493706644450914942L;

	protected int halfWidth;
	protected int filterWidth;
	private transient double[] filterWeights = null;

	protected WindowedBuffer valueHistory;
	protected WindowedBuffer timeHistory = null;

	private boolean delayed;
	private boolean buffering;

	public AbstractSmoother(int halfWidth, boolean delayed) {
		this.halfWidth = halfWidth;
		this.delayed = delayed;
		// Example: halfWidth 3 gives a window of 7 values.
		filterWidth = (halfWidth << 1) + 1;
		valueHistory = new WindowedBuffer(filterWidth, Double.NaN);
	}

	@Override
	public TransformedData transform(long time, double value) {
		// The weights are transient, so they are built on first use, again after deserialization,
		// and again after initializeFromArguments clears them.
		if (filterWeights == null) {
			filterWidth = (halfWidth << 1) + 1;
			filterWeights = new double[filterWidth];
			fillFilter(filterWeights);
		}

		valueHistory.append(value);
		// In delayed mode nothing is returned until filterWidth values have arrived; the times are
		// kept so the held-back points can be stamped later.
		if (delayed && valueHistory.getAppendCount() < (filterWidth)) {
			buffering = true;
			if (timeHistory == null)
				timeHistory = new WindowedBuffer(filterWidth, Double.NaN);
			timeHistory.append(time);
			return null;
		} else {
			if (timeHistory != null)
				timeHistory.append(time);// Just incase we're switching on the delayed flag

			double[] filterData = valueHistory.getWindowedBuffer();
			TransformedData result;
			if (buffering) {
				buffering = false;
				// When the window first fills, the halfWidth+1 points from the left fringe are
				// released together. Example: halfWidth 2 returns 3 points on the fifth call.
				long times[] = new long[halfWidth + 1];
				double[] values = new double[times.length];
				for (int i = 0; i < values.length; i++) {
					times[i] = (long) timeHistory.get(i);
					values[i] = applyFilterAt(filterData, i);
				}
				result = new TransformedData(times, values);
				timeHistory = null;
			} else if (delayed) {
				// The weights are centred on the middle of the window, but the result carries the
				// current input time.
				double val = applyFilterAt(filterData, halfWidth);
				result = new TransformedData(time, val);
			} else {
				// Before the window fills, the position is appendCount-1; after it fills, it is
				// the last slot, so the filter sees only the right half of its weights plus the
				// centre.
				double val = applyFilterAt(filterData, Math.min(valueHistory.getAppendCount(), filterData.length) - 1);
				result = new TransformedData(time, val);
			}
			return result;
		}
	}

	@Override
	public double untransform(long time, double value) {
		return value;
	}

	/**
	 * start picks the first weight to use and offset picks the first buffered value, so weight i
	 * is paired with value j. Example: halfWidth 2 and n 1 pair weights 1 to 4 with values 0 to 3.
	 */
	protected double applyFilterAt(double[] valueHistory, int n) {
		double v = 0;
		double w = 0;
		int start = 0;
		int cnt = filterWidth;
		int offset = 0;
		int end = valueHistory.length;

		// Right fringe example: with a 5-value buffer, n 4 sets offset 2, so weights 0 to 2 cover
		// values 2 to 4.
		if (filterWeights.length > valueHistory.length)
			start = halfWidth - n + 1;
		else if (n < halfWidth + 1)
			// Left fringe
			start = halfWidth - n;
		else if ((valueHistory.length - n) < (halfWidth + 1)) {
			int overhang = valueHistory.length - n;
			overhang = halfWidth + 1 -overhang;
			offset = n - halfWidth;
			// Right fringe
		} else {
			// Plain slide
			offset = n - halfWidth;
		}
		for (int i = start, j = offset; i < cnt && j < end; i++, j++) {
			// NaN values are skipped and their weights are left out of the normalising sum.
			if (!Double.isNaN(valueHistory[j])) {
				v = v + filterWeights[i] * valueHistory[j];
				w = w + filterWeights[i];
			}
		}

		// If every value in reach is NaN, the result is NaN rather than a division by zero.
		return w == 0 ? Double.NaN : (v / w);
	}

	protected abstract void fillFilter(double[] filter);

	@Override
	public void reset() {
		// The weights survive reset, because halfWidth does not change.
		valueHistory.clear();
		buffering = false;
		timeHistory = null;
	}

	public String[] getInitializationArguments() {
		String args[] = new String[1];
		args[0] = Integer.toString(halfWidth);
		return args;
	}

	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String args[]) {
		validateArgumentCount(args, 1, -1);
		// The half-width argument is parsed as a number and truncated to an int.
		this.halfWidth = (int) parseDouble(args[0]);
		filterWidth = (halfWidth << 1) + 1;
		filterWeights = null;
		// A new width needs a buffer of the new size, and the weights are cleared so transform
		// rebuilds them.
		valueHistory = new WindowedBuffer(filterWidth, Double.NaN);
		return this;
	}

	@Override
	public String toString() {
		return super.toString()+":Half-width="+halfWidth;
	}
}
