/*
 * Turns an irregular stream of time/value points into points spaced exactly one interval apart,
 * leaving the value estimates to an IOnlineInterpolator. Every call goes through transformRegular.
 * When the gap since the last returned time is more than one interval, NaN placeholders are fed to
 * the interpolator at the missing regular times, and then the real point is handled by a recursive
 * call. Output is then filtered so that only times continuing the regular grid survive. The four
 * progress fields carry state between calls, so input times must strictly increase, and reset
 * clears this state together with the interpolator's.
 */
package com.ibm.research.time_series.forecasting.transformation.interpolate;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.transformation.AbstractDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;

public class OnlineRegularizingTransform extends AbstractDataTransform {
	private static final long serialVersionUID = -3631214511161982696L;
	private final long interval;
	/**
	 * lastTime is the newest input time, lastReturnedRegularTime is the last time handed back, and
	 * lastTransformRegularTime is the last regular time given to the interpolator; Long.MIN_VALUE
	 * means none yet.
	 */
	private long lastTransformRegularTime = Long.MIN_VALUE, lastReturnedRegularTime = Long.MIN_VALUE, lastTime = Long.MIN_VALUE;
	/**
	 * Until something has been returned, filtering anchors the grid on the first output time
	 * instead of on startHint.
	 */
	private boolean started;
	private final IOnlineInterpolator interpolator;

	public OnlineRegularizingTransform(long interval, IOnlineInterpolator interpolator) {
		this.interval = interval;
		this.interpolator = interpolator;

		reset();
	}

	@Override
	public TransformedData transform(long time, double value) throws PMException {
		// The hint is one interval past the last returned time; while nothing has been returned it
		// is ignored, because filtering starts from the first output time.
		return transformRegular(time, value, lastReturnedRegularTime + interval);
	}

	@Override
	public void reset() {
		this.lastTransformRegularTime = Long.MIN_VALUE;
		this.lastReturnedRegularTime = Long.MIN_VALUE;
		this.lastTime = Long.MIN_VALUE;
		started = false;

		interpolator.reset();
	}

	/**
	 * startHint is the regular time the first kept output point must match; the gap-filling branch
	 * passes the time just after its filled points.
	 */
	private TransformedData transformRegular(long time, double value, long startHint) throws PMException {
		// Equal times are rejected too, so every call must move time strictly forward.
		if (time <= lastTime)
			throw new IllegalArgumentException("Time is less than the most recent time provided");

		boolean transformInput = true;
		TransformedData data = null;
		long nextStart = lastReturnedRegularTime + interval;
		// Have we started?
		if (lastTransformRegularTime == Long.MIN_VALUE) {
			// No we haven't started. First point goes straight to the interpolator.
			this.lastTransformRegularTime = time;
			// The interpolator may return null while it is still buffering, in which case nothing
			// has started yet.
			data = interpolator.transform(time, value);
			started = data != null;
			// Output for the very first point skips the grid filter.
			transformInput = false;
		} else if ((time - lastReturnedRegularTime) == interval) {
			// We've started, and it's regular so let's continue
			transformInput = true;
			// Exactly one interval after the last returned time, so the point lies on the grid and
			// advances lastTransformRegularTime.
			data = interpolator.transform(time, value);
			this.lastTransformRegularTime = time;
		} else if ((time - lastReturnedRegularTime) < interval) {
			// Less than one interval since the last returned time; only regular times are kept below
			transformInput = true;
			// The point still feeds the interpolator, but lastTransformRegularTime stays put, and
			// the filter below drops any off-grid output.
			data = interpolator.transform(time, value);
		} else {
			// We've started, and it's NOT regular so let's regularize
			transformInput = false;
			// Example: lastReturned 100, interval 10, time 140 feeds NaN at 110, 120 and 130, and
			// the loop stops with i at 140, so lastTransformRegularTime becomes 130.
			long i = Math.max(lastReturnedRegularTime, lastTransformRegularTime) + interval;
			for (; i < time; i += interval) {
				TransformedData part = interpolator.transform(i, Double.NaN);
				if (data == null)
					data = part;
				else if (part != null)
					data = data.merge(part);
			}
			if (data != null) {
				// The real point's output must continue right after the last filled time;
				// otherwise nextStart keeps its default of one interval past the last returned
				// time.
				nextStart = data.times[data.times.length - 1] + interval;
			}
			lastTransformRegularTime = i - interval;

			// lastReturnedRegularTime is moved to the gap end so the recursive call classifies the
			// real point against it: in the example 140-130 equals the interval, giving the
			// regular branch. It is restored if the recursion returns nothing.
			long tmpLRRT = lastReturnedRegularTime;
			lastReturnedRegularTime = lastTransformRegularTime;
			TransformedData part = transformRegular(time, value, nextStart);
			if (part == null)
				lastReturnedRegularTime = tmpLRRT;

			if (data == null)
				data = part;
			else if (part != null)
				data = data.merge(part);
		}

		if (data != null && transformInput) {
			// Walk through the transformed data checking that times are "regular"
			// according to our global settings. Points that do not fall on the expected
			// regular times are deleted.
			// If all points are deleted, then we return null
			long[] times = data.times;
			// Expected is the next grid time; points off the grid are counted but do not advance
			// it. Example: hint 110, interval 10, times 110, 115, 120 deletes only 115.
			long expected = startHint;
			if (!this.started)
				expected = times[0];
			int deletions = 0;
			for (int i = 0; i < times.length; i++) {
				boolean toDelete = times[i] != expected;
				if (toDelete)
					deletions++;
				else
					expected += interval;
			}
			// When every point is off the grid the call returns null, and lastReturnedRegularTime
			// is left unchanged.
			if (deletions == times.length)
				data = null;
			else if (deletions != 0) {
				// The second pass repeats the same walk from the same start, so it keeps exactly
				// the points the first pass did not count.
				expected = startHint;
				if (!this.started)
					expected = times[0];

				long timesToKeep[] = new long[times.length - deletions];
				double valuesToKeep[] = new double[times.length - deletions];
				int p = 0;
				double[] vals = data.values;
				for (int i = 0; i < times.length; i++) {
					boolean toDelete = times[i] != expected;
					if (!toDelete) {
						timesToKeep[p] = times[i];
						valuesToKeep[p] = vals[i];
						expected += interval;
						p++;
					}
				}
				data = new TransformedData(timesToKeep, valuesToKeep);
			}

		}
		// The next call's hint and gap test are measured from this last returned time.
		if (data != null)
			lastReturnedRegularTime = data.times[data.times.length - 1];

		// If we returned anything and we weren't already started, then now we're fully
		// started
		started = started || data != null;
		lastTime = time;
		return data;
	}

	/**
	 * The hash covers the mutable progress fields, so it changes as points are processed.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((interpolator == null) ? 0 : interpolator.hashCode());
		result = prime * result + (int) (interval ^ (interval >>> 32));
		result = prime * result + (int) (lastReturnedRegularTime ^ (lastReturnedRegularTime >>> 32));
		result = prime * result + (int) (lastTime ^ (lastTime >>> 32));
		result = prime * result + (int) (lastTransformRegularTime ^ (lastTransformRegularTime >>> 32));
		result = prime * result + (started ? 1231 : 1237);
		return result;
	}

	/**
	 * Two transforms are equal only if their interpolator and interval match and they have reached
	 * the same point in the stream.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OnlineRegularizingTransform))
			return false;
		OnlineRegularizingTransform other = (OnlineRegularizingTransform) obj;
		if (interpolator == null) {
			if (other.interpolator != null)
				return false;
		} else if (!interpolator.equals(other.interpolator))
			return false;
		if (interval != other.interval)
			return false;
		if (lastReturnedRegularTime != other.lastReturnedRegularTime)
			return false;
		if (lastTime != other.lastTime)
			return false;
		if (lastTransformRegularTime != other.lastTransformRegularTime)
			return false;
		if (started != other.started)
			return false;
		return true;
	}
}
