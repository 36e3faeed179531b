package com.ibm.research.time_series.forecasting.timeseries;

/**
 * Extent of a timeline or series. Start and end are both sample times, so getDuration is their
 * difference and a single sample has duration 0. RegularTimeline counts duration / interval + 1
 * values.
 */
public interface ITimelineInformation {
	/**
	 * Returns the moment of the initial value.  The units used in this epoc is the same as those used for the
	 * time values.
	 * 
	 * @return epoch as number
	 */
	public abstract long getStartTime();

	
	/**
	 * Returns the total length of this series in time moments.
	 * 
	 * @return duration as a number
	 */
	public abstract long getDuration();

	
	/**
	 * Returns the moment of the final value.  The units used in this epoc is the same as those used for the
	 * time values.
	 * 
	 * @return epoch as number
	 */
	public abstract long getEndTime();

	
	/**
	 * Returns the number of values currently in this series
	 * 
	 * @return number of values in this series.
	 */
	public int getValueCount();


	
	/**
	 * Returns the average distance between measurements in this timeseries.
	 * For regularly sampled series, this will be the actual distance between
	 * each value.  For series that are not regular, it will be the average over 
	 * all time intervals.
	 * A single value will have 0 for its interval.
	 * 
	 * @return average interval.
	 */
	public abstract long getAverageInterval();


	/**
	 * Returns the time units that apply to the timestamp values in this timeline
	 * @return time units for this timeline.
	 */
	public TimeUnits getTimeUnits();

	/**
	 * Return true if this timeline is regular.
	 * @return true if this timeline is regular.
	 */
	public boolean isRegular();

}
