package com.ibm.research.time_series.forecasting.transformation.interpolate;

import com.ibm.research.time_series.forecasting.transformation.AbstractDataTransform;

/**
 * Basic infrastructure for interpolators that works by finding gaps of missing
 * data (Double.NaN values) and performing interpolation across those invalid
 * values to provide some sort of filler value.
 * <p>
 * Note that an interpolator can "go back in time" to cause some previously
 * transformed values to be changed, such as if gaps trigger early
 * "transform fails" but later a non-NaN value is provided that allows
 * retroactive interpolation of previous values in the gap.
 * <p>
 * See the {@link IOnlineInterpolator} interface for full discussion of the
 * limitations of online versions of these interpolation methods (especially
 * with respect to "going back in time")
 */
public abstract class AbstractInterpolator extends AbstractDataTransform implements IOnlineInterpolator {

	private static final long serialVersionUID = 7443208823831231677L;

	/**
	 * Returns exactly the same value as was input
	 * <p>
	 * Interpolated values cannot be separated from other values, so they cannot
	 * be undone.
	 */
	@Override
	public double untransform(long time, double value) {
		// Identity, because interpolated output is not marked and cannot be told apart from real
		// input.
		return value;
	}

	@Override
	public AbstractInterpolator clone() {
		// Subclasses that hold buffers or lists copy them in their own clone overrides, so a
		// mid-stream clone does not share state.
		return (AbstractInterpolator) super.clone();
	}

}
