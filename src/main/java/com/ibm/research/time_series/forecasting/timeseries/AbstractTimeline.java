package com.ibm.research.time_series.forecasting.timeseries;

/**
 * Base for timelines that holds the units. Bounds, trimming and growing come from the subclass.
 */
abstract public class AbstractTimeline implements ITimeline {

	private static final long serialVersionUID = -8953346326551560235L;

	
	/**
	 * The units of time for the time moments (presumably) in the values array. 
	 */
	protected final TimeUnits units;

	
	/**
	 * Protected constructor to setup members.
	 * 
	 * @param units time units for time line values
	 */
	protected AbstractTimeline(TimeUnits units) {
		this.units = units;
	}

	
	/**
	 * Returns the time units.
	 * 
	 * @return see {@link TimeUnits}
	 */
	public TimeUnits getTimeUnits() {
		return units;
	}

	
	/**
	 * Returns exactly [start,end).  NOTE: Though the start and end times must be actual timeline times, it is not required that they be part of this timeline.
	 * 
	 * @param start time to start 
	 * @param end time to stop
	 * @return trimmed timeline
	 */
	public ITimeline trimStrict(long start, long end) {
		// A non-negative bound outside this timeline yields a new Timeline built from the units
		// alone, instead of a trimmed one. A negative bound is not checked here.
		if (start >= 0 && start < getStartTime()) {
			return new Timeline( units );
		} else if (end >= 0 && end > getEndTime()) {
			return new Timeline( units );
		} else {
			return trim(start, end);
		}
	}

	
	/**
	 * Returns requested subset of series.
	 * 
	 * @param startTime moment to begin sub-setting or <0 to start with the series beginning.
	 * @param endTime moment to end sub setting or <0 to end with the series end.
	 * @return sub-setting timeseries.
	 */
	public ITimeline subset(long startTime, long endTime) {
		return trim(startTime, endTime);
	}

	
	/**
	 * Returns requested superset of series.
	 * 
	 * @param startTime moment to begin superset sub-setting or <0 to start with the series beginning.
	 * @param endTime moment to end superset sub setting or <0 to end with the series end.
	 * @return gtrown timeline.
	 */
	public ITimeline superset(long startTime, long endTime) {
		return grow(startTime, endTime);
	}

	
	/**
	 * Return the duration of this timeseries.
	 * 
	 * @return tuimeline duration.
	 */
	public long getDuration() {
		// End minus start, so it spans first to last value. For example, RegularTimeline 0..100 by
		// 10 gives 100, not 110.
		return getEndTime() - getStartTime();
	}

	
	/**
	 * Create a copy of this timeline.
	 * 
	 * @return copy of a timeline instance.
	 */
	public ITimeline clone() {
		try {
			// ITimeline extends Cloneable, so super.clone() does not fail here. The copy is
			// shallow and shares any arrays the subclass holds.
			return (ITimeline)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("Unexpected clone error");
		}
	}

}
