package com.ibm.research.time_series.forecasting.util;

import com.ibm.research.time_series.forecasting.PMException;

import java.util.Arrays;

/**
 * Interpolates linearly between values.
 */
public class LinearInterpolation {

	/**
	 * Interpolates linearly between values.
	 * @param t time to interpolate value for
	 * @param times timestamps for values used for interpolation.
	 * @param values values with which to interpolate
	 * @return the linearly interpolated result.
	 */
	public static double interpolate(long t, long[] times, double[] values) {
		
		// times must be ascending for the binary search. Times outside the range give NaN.
		if (times.length != values.length) {
			throw new IllegalArgumentException("times and values are not the same length");
		}
		
		// Try to find in times the value of time given t
		int timeIndex = Arrays.binarySearch(times, t);

		if (timeIndex < 0) {
			// We should interpolate in this case
			
			// binarySearch returns -(insertion point) - 1.
			// The insertion point is the point that the key would have in strictly
			// increasing order.
			timeIndex = -(timeIndex + 1); // this is the index of the time that is greater than the timestamp we're looking for.
			
			if (timeIndex >= times.length) {
				// the value of t is above the highest used in interpolation. Return NaN
				return Double.NaN;
			} else if (timeIndex == 0) {
				// the value of t is below the lowest used in interpolation. Return NaN
				return Double.NaN;
			} else {
			
				final int x1 = timeIndex;
				final int x0 = timeIndex - 1;
				
				return interpolate(times[x1], values[x1], times[x0], values[x0], t);
			}
		}
		
		// An exact hit returns the stored value, even if it is NaN. With duplicate times, any
		// matching index may be used.
		return values[timeIndex];
	}
	
	/**
	 * Example: (t1=10, v1=20) and (t0=0, v0=10) at t=5 give 20 + (-5/-10) * (-10) = 15. Exact hits
	 * return directly, which also avoids 0/0 when t0 equals t1.
	 */
	public static double interpolate(final double t1, double v1, double t0, double v0, double t)
	{
		if (t == t1) {
			return v1;
		} else if (t == t0) {
			return v0;
		}
		
		return v1 + ((t-t1)*1.0)/((t0-t1)*1.0) * (v0-v1);
	}

	/**
	 * Fills the NaNs in y in place; filled values then serve as neighbours for later points.
	 */
	public static void interpolateNaN(long[] x, double[] y) throws PMException {
		interpolate(x,y,x,y);
	}
	
	/**
	 * Positions act as times, so [1, NaN, 3] becomes [1, 2, 3].
	 */
	public static void interpolateNaN(double[] y) throws PMException {
		final long[] x = new long[y.length];
		for(int i=0;i<x.length;i++) {
			x[i] = i;
		}
		interpolate(x,y,x,y);
	}
	
	/**
	 * Writes r[ti] for each target t[ti] from the non-NaN samples of (x, y). Both x and t must be
	 * ascending, since the scan start only moves forward. Targets before the first valid sample
	 * take its value, and targets after the last valid sample keep the last valid value. Throws if
	 * y is all NaN or if a result is NaN.
	 */
	public static void interpolate(final long[] x, final double[] y, final long[] t, final double[] r) throws PMException {
		// Store if the last y value was not null
		// go over each timepoint
		int previousNotNull = firstValidIndex(y, 0);
		if (previousNotNull < 0) {
			throw new PMException("Source data has no valid data");
		}
		double lastValue = y[previousNotNull];
		
		for (int ti=0;ti<r.length;ti++) {
		
			double interpolated = lastValue;
			final long targetTime = t[ti];

			// ///////////////////////////////////////////////////////
			// Previous not NaN point
			// ///////////////////////////////////////////////////////
			int prev = -1;
			// Starting at previousNotNull keeps the total scan near linear for ascending targets.
			for(int li=previousNotNull;li<x.length && x[li] <= targetTime;li++) {
				// Record previous point that is not NaN
				if(!Double.isNaN(y[li])){
					prev=li;
				}
			}
			
			if (prev >= 0) {
				// It is possible, in the case of a data point being inserted in the
				// middle of an interval, to have this value be different than
				// the previous value set above. Use the later value.
				previousNotNull = prev;
				// ///////////////////////////////////////////////////////
				// Next not NaN point
				// ///////////////////////////////////////////////////////
				int nextNotNull=-1;
				for(int li=previousNotNull;li<x.length && x[li] <= targetTime;li++) {
					// Record the last point at or before the target time
					nextNotNull=li;
				}
				
				// did we find a point to start the search for the next one from
				if (nextNotNull >= 0) {
					// nextNotNull is the last data point whose time is not later than targetTime
					// if it is really not the last in the series, then the next is a later time, and we want to use that.
					if (nextNotNull + 1 != x.length && x[nextNotNull] < targetTime) {
						nextNotNull++;
					}
					// now nextNotNull is the first data point whose time is not earlier than targetTime
					nextNotNull=firstValidIndex(y, nextNotNull);

					// would there be a "previous"?
					if (nextNotNull >= 0 && x[nextNotNull] < targetTime) {
						nextNotNull = -1;
					}
				} else {
					// couldn't find a next
					nextNotNull = -1; // cannot interpolate
				}
				
				// ///////////////////////////////////////////////////////
				// Interpolation
				// ///////////////////////////////////////////////////////
				if(nextNotNull >= 0) {
					interpolated = interpolate(x[previousNotNull], y[previousNotNull], x[nextNotNull], y[nextNotNull], t[ti]);
				}
				else {
					interpolated = y[previousNotNull];
				}
			}
			else {
				// Can't find a valid previous
				prev = previousNotNull;
			}
			
			// r may already be partly written when this throws.
			if(Double.isNaN(interpolated)) {
				throw new PMException("Could not interpolate over Double.NaN value");
			}
			
			r[ti] = interpolated;
			lastValue=interpolated;
		}
	}
	
	private static int firstValidIndex(double[] y, int startIndex) {
		for (int i = startIndex; i < y.length; ++i) {
			if (!Double.isNaN(y[i])) {
				return i;
			}
		}
		return -1;
	}

	
	public static double[] resample(final long[] x, final double[] y, final long step) throws PMException {
		// A single sample is returned as the same array, without resampling.
		if (x.length == 1) { // no interpolation needed
			return y;
		} else {
			
			// length of the resampled series
			final int length = (int) ((x[x.length - 1] - x[0]) / step + 1);
	
			final long[] t = new long[length];
			final double[] r = new double[length];
	
			int index = 0;
			for (int i = 0; i < length; i++) {
	
				t[i] = x[0] + i * step;
				// check if the index matches the index in the original series
				// if not leave a NaN which will be interpolated
				if (t[i] == x[index]) {
					r[i] = y[index++];
				} else {
					r[i] = Double.NaN;
					
					while (t[i] > x[index] && index < x.length){
						index++;
					}
				}
			}
	
			// Every grid point is recomputed from the original samples, so the NaN placeholders
			// are filled and exact hits on valid samples keep their values.
			interpolate(x,y,t,r);
			return r;
		}
	}
}
