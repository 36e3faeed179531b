package com.ibm.research.time_series.forecasting.transformation.interpolate;

/**
 * Provides an online interpolator that replaces NaN values with the average of
 * the valid values before and/or after the gap. If the number of values on
 * either side of the gap is limited, one-sided averaging will occur.
 */
public class OnlineAveragingInterpolator extends AbtractInterpolatingInterpolator implements IOnlineInterpolator {

	private static final long serialVersionUID = -915376343515253067L;

	/**
	 * Constructs an online averaging interpolator with the given settings.
	 * 
	 * @param requiredPreCursors
	 *            - number of valid values to average that occurred before
	 *            encountering values that failed transformation
	 * @param requiredPostCursors
	 *            - number of valid values to average that occurred after
	 *            encountering values that failed transformation
	 */
	public OnlineAveragingInterpolator(int requiredPreCursors, int requiredPostCursors) {
		super(requiredPreCursors, requiredPostCursors);
	}

	/**
	 * Replaces all {@link Double#NaN} values within the provided value array
	 * with the average of the known values within that array
	 */
	@Override
	protected void interpolateNaN(long[] localTimes, double[] localVals) {
		// Times are ignored. Pre-cursors, post-cursors and any valid values inside the gap all
		// count equally.
		double total = 0;
		int count = 0;

		// we will average the available values within our pre-cursor, post
		// cursor, and gap values only
		for (int i = 0; i < localVals.length; i++) {
			double v = localVals[i];
			if (!Double.isNaN(v)) {
				total += v;
				count++;
			}
		}

		// If no value is valid, the NaNs stay NaN. For [2, NaN, NaN, 6], both NaNs become 4.
		if (count > 0) {
			// replace all NaNs with the average
			double average = total / count;

			for (int i = 0; i < localVals.length; i++) {
				double v = localVals[i];
				if (Double.isNaN(v)) {
					localVals[i] = average;
				}
			}

		}

	}

}
