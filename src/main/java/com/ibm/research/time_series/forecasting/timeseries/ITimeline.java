package com.ibm.research.time_series.forecasting.timeseries;

import java.io.Serializable;

/**
 * Ordered time stamps with units. In RegularTimeline, trim clamps the bounds to the timeline and
 * moves them inward onto the interval grid, while grow moves them outward and throws rather than
 * shrink. trimStrict turns a non-negative bound outside the timeline into a new, unfilled
 * Timeline. A negative bound means the timeline's own start or end. subset and superset only
 * forward to trim and grow.
 */
public interface ITimeline extends ITimelineInformation, Serializable, Cloneable {

	/**
	 * Returns an array of the timestamps in this timeline.  The values correspond to the values in
	 * a DoubleSeries, with the first timestamp for the earliest samples and the last timestamp 
	 * for the most recent samples.
	 * 
	 * @return Array of longs.
	 */
	public abstract long[] getTimeValues();
	
	
	/**
	 * Returns a section of the time series using the start and end times given.  
	 * Note: no value is associated with the end time, the series will be inclusive of 
	 * the start time and non-inclusive of the end time.  For example, to return 4 values, 
	 * at x=1, x=2, x=3 and x=4, the [start,end) would be [1, 5).
	 * <br>
	 * Only the times are adjusted. An concrete class may add values to this new instance.
	 * 
	 * @param startTime
	 * @param endTime
	 * @return exactly [start,end)
	 */
	public ITimeline trim(long startTime, long endTime);

	
	/**
	 * Returns exactly [start,end).  NOTE: Though the start and end times must be actual timeline times, it is not required that they be part of this timeline.
	 * 
	 * @param start time to start 
	 * @param end time to stop
	 * @return trimmed timeline
	 */
	public ITimeline trimStrict(long start, long end);

	
	/**
	 * Returns requested subset of series.
	 * 
	 * @param startTime moment to begin sub-setting or <0 to start with the series beginning.
	 * @param endTime moment to end sub setting or <0 to end with the series end.
	 * @return sub-setting timeline.
	 * @deprecated Since no new instance is being created, creating a view of the timeline is the same as using the timeline itself.  This method may not be doing what the user intends.  Using the trim() method is recommended.
	 */
	@Deprecated
	public ITimeline subset(long startTime, long endTime);

	
	/**
	 * Returns a section of the time series using the start and end times given.  
	 * Note: no value is associated with the end time, the series will be inclusive of 
	 * the start time and non-inclusive of the end time.  For example, to return 4 values, 
	 * at x=1, x=2, x=3 and x=4, the [start,end) would be [1, 5).
	 * <br/>
	 * Only the times are adjusted. An concrete class may add values to this new instance.
	 * 
	 * @param startTime
	 * @param endTime
	 * @return exactly [start,end)
	 */
	public ITimeline grow(long startTime, long endTime);

	
	/**
	 * Returns requested superset of series.
	 * 
	 * @param startTime moment to begin superset sub-setting or <0 to start with the series beginning.
	 * @param endTime moment to end superset sub setting or <0 to end with the series end.
	 * @return gtrown timeline.
	 * @deprecated Since no new instance is being created, creating a view of the timeline is the same as using the timeline itself.  This method may not be doing what the user intends.  Using the grow() method is recommended.
	 */
	@Deprecated
	public ITimeline superset(long startTime, long endTime);

	/**
	 * Return true if the timeline is empty.
	 * @return true if the timeline is empty.
	 */
	public boolean isEmpty();

	/**
	 * Returns a copy of this timeline
	 * @return a copy of this timeline
	 */
	public ITimeline clone();

}
