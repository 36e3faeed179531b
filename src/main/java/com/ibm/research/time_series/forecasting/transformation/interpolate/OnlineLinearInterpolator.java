package com.ibm.research.time_series.forecasting.transformation.interpolate;

import com.ibm.research.time_series.forecasting.util.OnlineLeastSquaresFitter;

/**
 * Performs "in-place" linear interpolation on a set of data
 */
public class OnlineLinearInterpolator extends AbtractInterpolatingInterpolator implements IOnlineInterpolator {

	private static final long serialVersionUID = -327248360953147613L;
	private OnlineLeastSquaresFitter interpolator = new OnlineLeastSquaresFitter();

	public OnlineLinearInterpolator() {
		this(1, 1);
	}

	/**
	 * Constructs an interpolator with the given settings
	 * 
	 * @param requiredPreCursors
	 *            - number of values to obtain before interpolating
	 *            <code>[0-X]</code>
	 * @param requiredPostCursors
	 *            - number of values to obtain AFTER a gap begins
	 *            <code>[0-N]</code>
	 */
	public OnlineLinearInterpolator(int requiredPreCursors, int requiredPostCursors) {
		super(requiredPreCursors, requiredPostCursors);

		// A line needs at least two known points, whichever side of the gap they come from.
		if (requiredPreCursors + requiredPostCursors < 2)
			throw new IllegalArgumentException("At least 2 values required to perform linear interpolation");
	}

	/**
	 * Interpolates the gap (in place)
	 */
	@Override
	protected void interpolateNaN(long[] localTimes, double[] localVals) {
		// The fitter is cleared for each gap, so a fill uses only the current pre-cursors, gap and
		// post-cursors.
		interpolator.resetModel();

		// we will interpolate off both the pre and post cursors
		for (int i = 0; i < localVals.length; i++) {
			if (!Double.isNaN(localVals[i]))
				interpolator.updateModel(localTimes[i], localVals[i]);
		}

		// interpolate every value we had previously deemed invalid
		for (int i = 0; i < localVals.length; i++) {
			// Times serve as the x axis. A line through (10,2) and (30,6) fills a NaN at time 20
			// with 4.
			if (Double.isNaN(localVals[i]))
				localVals[i] = interpolator.valueAt(localTimes[i]);
		}

	}

	@Override
	public OnlineLinearInterpolator clone() {
		OnlineLinearInterpolator result = (OnlineLinearInterpolator) super.clone();

		// The fitter is copied so the clone's fits do not disturb the original.
		result.interpolator = interpolator.clone();

		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The superclass hash already covers the pending and buffered state.
		int result = super.hashCode();
		result = prime * result + ((interpolator == null) ? 0 : interpolator.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof OnlineLinearInterpolator))
			return false;
		OnlineLinearInterpolator other = (OnlineLinearInterpolator) obj;
		if (interpolator == null) {
			if (other.interpolator != null)
				return false;
		} else if (!interpolator.equals(other.interpolator))
			return false;
		return true;
	}

}
