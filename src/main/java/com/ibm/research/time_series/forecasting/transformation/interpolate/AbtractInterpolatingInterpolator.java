package com.ibm.research.time_series.forecasting.transformation.interpolate;

import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.IReversibleDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.util.WindowedBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Superclass for interpolators that find gaps of NaN values and attempt to fill
 * in "in place" gaps as best they can, using a number of valid pre-cursor
 * values before the gap and a number of valid post-cursor values after it
 */
public abstract class AbtractInterpolatingInterpolator extends AbstractInterpolator implements
		IReversibleDataTransform {

	private static final long serialVersionUID = 8557152095530426538L;
	private final int requiredPreCursors;
	private final int requiredPostCursors;
	WindowedBuffer preCursorTimeBuffer;
	WindowedBuffer preCursorDataBuffer;
	/**
	 * Pending samples held since the current gap began, NaNs included, in arrival order. They are
	 * emitted only once the gap can be filled.
	 */
	List<Long> timeMarkers = new ArrayList<Long>();
	List<Double> data = new ArrayList<Double>();
	private int currentPostCursors = 0;
	private boolean sawInterpolationRequest;
	private TimeUnits pastUnits = TimeUnits.Undefined;
	private int initialNaNCount = 0;

	/**
	 * Super-class constructor. Sub-classes typically have public constructors
	 * that call this one.
	 * 
	 * @param requiredPreCursors
	 *            - number of non-NaN values to obtain before interpolating
	 * @param requiredPostCursors
	 *            - number of non-NaN values AFTER a NaN value to obtain before
	 *            interpolating
	 */
	protected AbtractInterpolatingInterpolator(int requiredPreCursors, int requiredPostCursors) {
		this.requiredPreCursors = requiredPreCursors;
		this.requiredPostCursors = requiredPostCursors;
		// Each window holds at most requiredPreCursors entries. Times are stored as doubles and
		// cast back to long when read.
		this.preCursorTimeBuffer = new WindowedBuffer(requiredPreCursors, 0.0);
		this.preCursorDataBuffer = new WindowedBuffer(requiredPreCursors, 0.0);
	}

	/**
	 * Resets the state of the transform, saving any pending values and marking
	 * all processing after the next {@link #transform(long, double)} call as a
	 * new series of interpolating data
	 */
	@Override
	public void reset() {
		// Pending values are moved into the pre-cursor buffers, and those buffers are then
		// cleared. Held-back values are therefore dropped, not emitted.
		savePendingSamples();
		preCursorTimeBuffer.clear();
		preCursorDataBuffer.clear();
		initialNaNCount = 0;
	}

	private void savePendingSamples() {
		currentPostCursors = 0;
		// pending values are now merely filler for a later interpolation
		sawInterpolationRequest = false;
		int rawLen = timeMarkers.size();
		// With requiredPreCursors 2 and pending data [5, NaN, 7, 8], the backward scan stops at
		// index 2, so 7 and 8 become pre-cursors. With fewer valid values than required, every
		// valid pending value is kept.
		if (requiredPreCursors > 0 && rawLen > 0) {
			// keep the MOST RECENT valid values as pre-cursors for a later
			// interpolation
			int firstAddedPreCursorIndex = 0;
			// search backwards through the pending values for the oldest of the
			// last requiredPreCursors valid values
			for (int i = rawLen - 1, internalCount = 0; i >= 0; i--) {
				double recentVal = data.get(i);

				if (!Double.isNaN(recentVal)) {
					internalCount++;

					if (internalCount == requiredPreCursors) {
						firstAddedPreCursorIndex = i;
						break;
					}

				}
			}
			// store the valid values from that index on in the pre-cursor
			// buffers
			for (int i = firstAddedPreCursorIndex; i < rawLen; i++) {
				double xVal;
				if (!Double.isNaN((xVal = data.get(i)))) {
					preCursorTimeBuffer.append(timeMarkers.get(i));
					preCursorDataBuffer.append(xVal);
				}
			}
		}
		// clear data...
		timeMarkers.clear();
		data.clear();
	}

	@Override
	public TransformedData transform(long time, double value) {

		boolean newNaNReached = Double.isNaN(value);
		if (newNaNReached) {
			// These NaNs have too little history to be interpolated, so they will be clamped
			// instead.
			if (preCursorTimeBuffer.getAppendCount() < requiredPreCursors) {
				// NaN seen before enough pre-cursors were collected
				initialNaNCount++;
			}
			if (!sawInterpolationRequest) {
				sawInterpolationRequest = true;
			}
			currentPostCursors = 0;
		}

		// With NaNs at t1 and t2 before enough history, a 5 at t3 returns t1, t2 and t3 all as 5.
		// The current value becomes a pre-cursor.
		if (!newNaNReached && initialNaNCount != 0) {
			// first real value after NaNs that could not be interpolated for
			// lack of pre-cursors: "clamp" all pending values to this value
			long[] times = new long[timeMarkers.size() + 1];
			double[] vals = new double[times.length];
			for (int i = 0; i < timeMarkers.size(); i++) {
				times[i] = timeMarkers.get(i);
				vals[i] = value;
			}
			times[times.length - 1] = time;
			vals[times.length - 1] = value;

			TransformedData retVal = new TransformedData(times, vals);

			timeMarkers.clear();
			data.clear();

			sawInterpolationRequest = false;
			initialNaNCount = 0;
			preCursorTimeBuffer.append(time);
			preCursorDataBuffer.append(value);
			return retVal;
		}

		// Once a NaN has been seen, every sample, valid or not, is held until the gap can be
		// filled. Before that, samples only feed the pre-cursor window.
		if (sawInterpolationRequest) {
			// accumulate values for the pending interpolation
			timeMarkers.add(time);
			data.add(value);

			// Post-cursors must be consecutive valid values, because each NaN resets the count to
			// zero.
			if (!newNaNReached && currentPostCursors < requiredPostCursors) {
				currentPostCursors++;
			}

			// post cursors ready AND pre-cursors ready so build now
			if (currentPostCursors == requiredPostCursors
					&& preCursorTimeBuffer.getAppendCount() >= requiredPreCursors) {
				// After building, the newest valid values become the pre-cursors for the next gap.
				TransformedData retVal = buildInterpolatedData();
				savePendingSamples();
				return retVal;
			}
		} else if (requiredPreCursors > 0) {
			// nothing to interpolate yet, keep the history as pre-cursors
			preCursorTimeBuffer.append(time);
			preCursorDataBuffer.append(value);
		}

		// A null return means the sample is held back and will come out later inside an
		// interpolated batch.
		if (!sawInterpolationRequest) {
			return new TransformedData(time, value);
		}

		// values are held back until an interpolation can be performed
		return null;

	}

	private TransformedData buildInterpolatedData() {

		// Fewer pre-cursors than required can be present only when a build is reached without a
		// full window.
		int len = Math.min(requiredPreCursors, preCursorTimeBuffer.getAppendCount());
		int additionalLen = timeMarkers.size();

		// pre-cursors followed by all pending values (including NaNs)
		long[] ts = new long[len + additionalLen];
		double[] ds = new double[ts.length];

		// Pre-cursors are copied oldest first, so the arrays stay in time order ahead of the
		// pending values.
		int preCursorIntakeIndex = preCursorTimeBuffer.getIndexOfOldestItem();

		for (int i = 0; i < len; i++) {
			int rawIndex = preCursorIntakeIndex + i;
			ts[i] = (long) preCursorTimeBuffer.get(rawIndex);
			ds[i] = preCursorDataBuffer.get(rawIndex);
		}
		for (int i = 0; i < additionalLen; i++) {
			int ii = len + i;
			ts[ii] = timeMarkers.get(i);
			ds[ii] = data.get(i);
		}

		// Pre-cursors are passed in only as context for the fill.
		interpolateNaN(ts, ds);
		// truncate the pre-cursor values from the interpolated data
		if (len > 0) {
			// Pre-cursors were already emitted earlier. With 2 pre-cursors and 3 pending values, 5
			// values are filled and only the last 3 are returned.
			ts = Arrays.copyOfRange(ts, len, ts.length);
			ds = Arrays.copyOfRange(ds, len, ds.length);
		}

		TransformedData retVal = new TransformedData(ts, ds);
		return retVal;

	}

	/**
	 * Fills in missing values in the given set of values
	 * 
	 * @param localTimes
	 *            - the times for the associated localVals entries
	 * @param localVals
	 *            - container for local values -- any values that are
	 *            {@link Double#NaN} should be "filled in" by subclass
	 */
	protected abstract void interpolateNaN(long[] localTimes, double[] localVals);

	@Override
	public AbtractInterpolatingInterpolator clone() {
		AbtractInterpolatingInterpolator result = (AbtractInterpolatingInterpolator) super.clone();

		// Buffers and lists are copied so the clone and the original advance independently.
		result.preCursorTimeBuffer = preCursorTimeBuffer.clone();
		result.preCursorDataBuffer = preCursorDataBuffer.clone();
		result.timeMarkers = new ArrayList<Long>(timeMarkers);
		result.data = new ArrayList<Double>(data);

		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Pending and buffered state is part of equality, so two instances are equal only when
		// they are at the same point in the same stream.
		result = prime * result + currentPostCursors;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + initialNaNCount;
		result = prime * result + ((pastUnits == null) ? 0 : pastUnits.hashCode());
		result = prime * result + ((preCursorDataBuffer == null) ? 0 : preCursorDataBuffer.hashCode());
		result = prime * result + ((preCursorTimeBuffer == null) ? 0 : preCursorTimeBuffer.hashCode());
		result = prime * result + requiredPostCursors;
		result = prime * result + requiredPreCursors;
		result = prime * result + (sawInterpolationRequest ? 1231 : 1237);
		result = prime * result + ((timeMarkers == null) ? 0 : timeMarkers.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AbtractInterpolatingInterpolator))
			return false;
		AbtractInterpolatingInterpolator other = (AbtractInterpolatingInterpolator) obj;
		if (currentPostCursors != other.currentPostCursors)
			return false;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		if (initialNaNCount != other.initialNaNCount)
			return false;
		if (pastUnits != other.pastUnits)
			return false;
		if (preCursorDataBuffer == null) {
			if (other.preCursorDataBuffer != null)
				return false;
		} else if (!preCursorDataBuffer.equals(other.preCursorDataBuffer))
			return false;
		if (preCursorTimeBuffer == null) {
			if (other.preCursorTimeBuffer != null)
				return false;
		} else if (!preCursorTimeBuffer.equals(other.preCursorTimeBuffer))
			return false;
		if (requiredPostCursors != other.requiredPostCursors)
			return false;
		if (requiredPreCursors != other.requiredPreCursors)
			return false;
		if (sawInterpolationRequest != other.sawInterpolationRequest)
			return false;
		if (timeMarkers == null) {
			if (other.timeMarkers != null)
				return false;
		} else if (!timeMarkers.equals(other.timeMarkers))
			return false;
		return true;
	}

}
