package com.ibm.research.time_series.forecasting.timeseries;

import com.ibm.research.time_series.forecasting.PMException;

/**
 * A series whose values sit on a RegularTimeline. Constructors given arbitrary times resample the
 * values by linear interpolation.
 */
public class RegularTimeseries extends Timeseries implements IRegularTimeseries {
	private static final long serialVersionUID = -5493600253314082036L;

	/**
	 * Constructor for series with a flat start and interval.
	 * 
	 * @param units
	 * @param first time tick for the first sample
	 * @param interval time interval between samples
	 * @param values values for the series
	 */
	public RegularTimeseries(TimeUnits units, long first,  long interval,  double[] values) {
		// The last time is first + (n-1)*interval; for example, first 100, interval 5 and 4 values
		// gives 100..115. An empty values array gives an end before the start, which the timeline
		// rejects.
		super(new RegularTimeline(units, first, first + (values.length - 1 ) * interval, interval), values);
	}
	
	
	/**
	 * Constructs a matching, regular timeseries for the given timeseries using the given interval.
	 * 
	 * @param definition timeseries to use for its values and time info.
	 * @param interval time interval for the new series.
	 * @throws PMException 
	 */
	public RegularTimeseries(ITimeseries definition, long interval) throws PMException {
		this(definition.getTimeline().getTimeUnits(), definition.getTimeline().getTimeValues(), definition.getValues(), interval);
	}
	
	
	/**
	 * Constructs a regular time series with the given interval on a
	 * timeseries which may be irregular.  The given time values
	 * define the start and end values.
	 * 
	 * @param units units of the time values.
	 * @param times the time moments for the values
	 * @param values the values at the given time moments
	 * @param interval required value interval, in the same units as the time values
	 * @throws PMException
	 */
	public RegularTimeseries(TimeUnits units, long[] times, double[] values, long interval) throws PMException {
		// times must be non-empty and ascending, because findIndex only scans forward.
		super(new RegularTimeline(units, times[0], times[times.length - 1], interval),
				resampleValues(times, values, interval));
	}
	

	/**
	 * Constructor with empty initial arrays.
	 * 
	 * @param units units of the time values.
	 */
	public RegularTimeseries(TimeUnits units) {
		super(units);
	}

	
	/**
	 * Number of samples in the given sample range.
	 * 
	 * @param start start time tick of the range
	 * @param end end time tick of the range
	 * @param interval interval the samples will be sampled
	 * @return number of samples in this time tick range at the given interval.
	 */
	private static int countSamples( long start, long end, long interval ) {
		// Computed in double, then truncated. For example, 0..25 by 10 gives 2.5, so 3 samples at
		// 0, 10 and 20.
		double duration = end - start;
		int ptCount = (int)( duration / interval ) + 1;
		return ptCount;
	}
	

	/**
	 * Resamples all the given series values at the given interval.
	 * 
	 * @param times time values for the samples
	 * @param values values to resample
	 * @param interval new sample values interval
	 * @return resampled values.
	 * @throws PMException
	 */
	public static double[] resampleValues( long[] times, double[] values, long interval ) throws PMException {
		return resampleRange( times, values, times[0], times[times.length-1], interval );
	}

	
	/**
	 * Resamples a region of the given series' values at the given interval.
	 * 
	 * @param times time values for the samples
	 * @param values values to resample
	 * @param start start time tick
	 * @param end end time tick
	 * @param interval interval of resample
	 * @return resampled values.
	 * @throws PMException
	 */
	private static double[] resampleRange( long[] times, double[] values, long start, long end, long interval) throws PMException {
		if (times == null || values == null) {
			return null;
		}

		if (end < start) {
			throw new PMException( "end must be > start" );
		}

		if (interval <= 0) {
			throw new PMException( "interval must be > 0" );
		}

		if (times.length != values.length) {
			throw new PMException( "time and sample arrays are not the same size" );
		}

		// Only the first and last times are checked, so the times are taken as ascending.
		long minTime = times[0];
		long maxTime = times[times.length - 1];
		if ( start > maxTime || end < minTime) {
			// there is no overlap
			throw new PMException( "start and/or end is not within limits of given time values array" );
		}

		int pointCount = countSamples( start, end, interval );

		// build up the value array
		long target = start;
		double[] copy = new double[ pointCount ];
		// startIndex carries over between targets, so the search only moves forward. This relies
		// on ascending targets, which a positive interval gives.
		int startIndex = 0;
		for (int i = 0; i < copy.length; i++) {
			if ( target > end ) {
				// this should not happen, the point count should have been right
				throw new RuntimeException( "Unexpected number of samples in resampled array" );
			}

			startIndex = findIndex(times, startIndex, target);
			// An exact hit returns -i. At index 0 this is 0, not negative, so an exact hit on the
			// first sample takes the interpolation branch. There t equals x0, which still yields
			// values[0].
			if (startIndex < 0) {
				// we found the target exactly
				startIndex = -startIndex;
				copy[i] = values[startIndex];
			} else {
				// we did not find the target sample, but startIndex is where it should be - 1
				// we can interpolate then.
				if (startIndex == times.length - 1) {
					// simple. it already exists
					copy[i] = values[startIndex];
				} else {
					copy[i] = interpolate( times, values, startIndex, startIndex + 1, target );
				}
			}

			target += interval;
		}

		return copy;
	}


	/**
	 * Resamples the given series values between start and end at the given interval.
	 * 
	 * @return resampled values.
	 * @throws PMException
	 */
	public static double[] resampleValues(ITimeseries series, long start, long end, long interval ) throws PMException {
		return resampleRange(series.getTimeline().getTimeValues(), series.getValues(), start, end, interval);
	}

	
	/**
	 * Resamples all the given series values at the given interval.
	 * 
	 * @return resampled time series.
	 * @throws PMException
	 */
	public static RegularTimeseries resample(ITimeseries series, int interval) throws PMException {
		// The new times lie on the regular grid, so the constructor's second resampling hits each
		// grid point and keeps these values.
		long[] newTimeValues = null;
		long[] oldTimeValues = series.getTimeline().getTimeValues();
		if (oldTimeValues != null) {
			long start = oldTimeValues[0];
			long end = oldTimeValues[oldTimeValues.length - 1];
			int pointCount = countSamples( start, end, interval );
			newTimeValues = new long[pointCount];

			long target = start;
			for (int i = 0; i < newTimeValues.length; i++) {
				newTimeValues[i] = target;
				target += interval;
			}
		}
		
		double[] newValues = RegularTimeseries.resampleValues(series.getTimeline().getTimeValues(), series.getValues(), interval);
		return new RegularTimeseries(series.getTimeline().getTimeUnits(), newTimeValues, newValues, interval);
	}


	/**
	 * Linear interpolation
	 * 
	 * @param times sample times
	 * @param values sample values
	 * @param i0 index of the left sample of the segment to use for the interpolation.
	 * @param i1 index of the right sample of the segment to use for the interpolation.
	 * @param t time to interpolate at.
	 * @return interpolated value.
	 * @throws PMException if t is not contained between the two sample times
	 */
	private static double interpolate( long[] times, double[] values, int i0, int i1, long t) throws PMException {
		long x0 = times[i0];
		long x1 = times[i1];
		if ( t < x0 || t > x1 ) {
			throw new PMException( "Target X value is not within the given bounds" );
		}
		
		double y0 = values[i0];
		double y1 = values[i1];
		
		// The cast avoids integer division. Example: samples (0, 1.0) and (10, 3.0) at t 5 give
		// ratio 0.5 and value 2.0.
		double ratio = (t - x0) / (double)(x1 - x0);
		double y = y0 + ratio * ( y1 - y0);
		
		return y;
	}
	
	
	/**
	 * Find the index in the list of time tick samples that is either equal to the start time or right before it.
	 * 
	 * @param samples sample time ticks
	 * @param sampleStartIndex index of where is the best to start searching.
	 * @param value the value you want to find
	 * @return negative index into the sample array of the sample equal to the value or the index of the sample right before where value should have been
	 * @throws PMException 
	 */
	private static int findIndex(long[] samples, int sampleStartIndex, long value) throws PMException {
		// Scans from sampleStartIndex. Returns -i for an exact match, or i-1 for the sample just
		// before the value.
		for (int i = sampleStartIndex; i < samples.length; i++) {
			long sample = samples[i];
			if (sample >= value) {
				if (sample == value) {
					return -i;
				} else if (sample > value) {
					if (i == 0) {
						// the value lies before the first sample, so there is no sample right before it
						throw new PMException("Can't find target " + value + " in sample values");
					}
					return i-1;
				} 
			}
		}
		
		// Reached only when every sample from sampleStartIndex lies before the value.
		throw new PMException("Can't find target " + value + " in sample values");
	}


}
