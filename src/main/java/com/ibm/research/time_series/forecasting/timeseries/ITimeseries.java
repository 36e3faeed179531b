package com.ibm.research.time_series.forecasting.timeseries;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.transformation.IOnlineDataTransform;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * interface defining the set of methods expected of a timeseries
 */
public interface ITimeseries extends ITimelineInformation, Serializable, Cloneable {
	
	/**
	 * Returns the timeline (i.e. time values) for this series.
	 * @return timeline of this series
	 */
	public ITimeline getTimeline();

	
	/**
	 * Returns an array of the sample values in this timeseries.  
	 * 
	 * @return Array of doubles.
	 */
	public double[] getValues();
	
	
	/**
	 * Returns an interpolated or extrapolated value at the given time.
	 * 
	 * @return value for the given time moment.
	 */
	public double valueAt(long time);
	
	
	/**
	 * Returns requested subset of series.
	 * 
	 * @param startTime moment to begin sub-setting or <0 to start with the series beginning.
	 * @param endTime moment to end sub setting or <0 to end with the series end.
	 * @return sub-setting timeseries.
	 * @deprecated Since no new instance is being created, creating a view of the timeseries is the same as using the timeseries itself.  This method may not be doing what the user intends.  Using the trim() method is recommended.
	 */
	@Deprecated
	public ITimeseries subset(long startTime, long endTime);

	
	/**
	 * Returns exactly [start,end)
	 * 
	 * @param startTime time to start 
	 * @param endTime time to stop
	 * @return trimmed timeseries [start,end)
	 */
	public ITimeseries trim(long startTime, long endTime);

	
	/**
	 * Returns exactly [start,end).  NOTE: Though the start and end times must be actual timeline times, it is not required that they be part of this timeseries.
	 * 
	 * @param start time to start 
	 * @param end time to stop
	 * @return trimmed timeseries [start,end)
	 */
	public ITimeseries trimStrict(long start, long end);

	
	/**
	 * Returns requested superset of series.
	 * 
	 * @param startTime moment to begin superset sub-setting or <0 to start with the series beginning.
	 * @param endTime moment to end superset sub setting or <0 to end with the series end.
	 * @param filler value to place in gaps
	 * @return sub-setting timeseries.
	 * @deprecated Since no new instance is being created, creating a view of the timeseries is the same as using the timeseries itself.  This method may not be doing what the user intends.  Using the grow() method is recommended.
	 */
	@Deprecated
	public ITimeseries superset(long startTime, long endTime, double filler);

	
	/**
	 * Returns exactly [start,end)
	 * 
	 * @param startTime time to start 
	 * @param endTime time to stop
	 * @param filler value to place in missing area
	 * @return grown timeline [start,end)
	 */
	public ITimeseries grow(long startTime, long endTime, double filler);

	/**
	 * Write a representation of this to the given stream (comma separated values).
	 * 
	 * @param out output stream
	 */
	public void toCSV(PrintStream out);

	/**
	 * Returns true if the time series is empty
	 * @return true if the time series is empty
	 */
	public boolean isEmpty();

	/**
	 * Returns a copy of this time series
	 * @return a copy of this time series
	 */
	public ITimeseries clone();

	/**
	 * Returns a new timeseries object that represents this timeseries regularity transformed using the given transform.
	 * @param transform the transform to apply
	 * @return transformed timeseries
	 * @throws PMException
	 */
	public ITimeseries applyTransform(IOnlineDataTransform transform) throws PMException;

	
	/**
	 * Return a new timeseries in which all values below the given cutoff are dropped.
	 * 
	 * @param cutoff values below this are dropped.
	 * @return new, trimmed timeseries.
	 */
	public ITimeseries trim(double cutoff);
	 
	
}
