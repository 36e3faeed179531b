package com.ibm.research.time_series.forecasting.transformation.interpolate;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.transformation.IReversibleDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;

/**
 * Interpolation methods that attempt to fill in NaNs "in place", assuming the
 * gaps are relatively small and limited to a contiguous run of short length
 * <p>
 * Note that this interface extends the {@link IReversibleDataTransform}
 * interface, so an interpolator MUST define "undo" methods. Linear
 * interpolation is accomplished by subclassing
 * {@link AbtractInterpolatingInterpolator} and using regressions to
 * retro-actively fill in missing values as required:
 * <ul>
 * <li>{@link OnlineLinearInterpolator}</li>
 * </ul>
 * <p>
 * Basically, given a vector of times that we don't even have until after some
 * gaps (that we need to fill) we CANNOT do a simple interpolation method
 * unless we:
 * <ul>
 * <li>(a) use a super-primitive technique (just copy in the last point before
 * the gap)
 * <li><b>(b) can go back in time to re-write (interpolated) values once we
 * have a sampling point at the END of the gap.
 * </ul>
 * <p>
 * Supporting (b) allows the passing through of samples at the expense of
 * waiting until a later sample comes in to "go back in time" and re-write
 * values that were not valid when we first "saw" them upstream.
 * <p>
 * So interpolators like the {@link OnlineAveragingInterpolator} hold back
 * values until a valid post-cursor is available, and so cannot provide
 * real-time transforms.
 */
public interface IOnlineInterpolator extends IReversibleDataTransform {

	/**
	 * Provides interpolated data points, if enough data is available to either
	 * interpolate this point, previous points, or both.
	 */
	@Override
	public TransformedData transform(long time, double value) throws PMException;

	/**
	 * Clones this interpolator <b> including state</b>, so it can be cloned
	 * mid-stream.
	 */
	@Override
	public IOnlineInterpolator clone();

}
