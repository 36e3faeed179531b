package com.ibm.research.time_series.forecasting.timeseries;

import unnamed.TimeSeriesUtils;

/**
 * A type of analytics time stamps that represents a regularly sampled timeline.
 */
public class RegularTimeline extends AbstractTimeline implements IRegularTimeline {
	private static final long serialVersionUID = 0L;

	/**
	 * The start time of this series.
	 */
	protected final long start;

	
	/**
	 * The end time of this series.
	 */
	protected final long end;
	
	
	/**
	 * The average interval of each sample.
	 */
	protected final long interval;
	
	
	/**
	 * Cached list of time values.
	 */
	private transient long[] timeValueCache = null;
	

	public String toString() {
		return getClass().getSimpleName() + ": (" + start + "..." + end + ") by " + interval + " units - " + getValueCount() + " total values.";
	}
	
	
	/**
	 * Constructs an empty timeline.
	 * @param units units for timestamps in this timeline
	 */
	public RegularTimeline(TimeUnits units) {
		// Start, end and interval all 0; isEmpty treats exactly this state as empty.
		this(units,0,0,0);
	}
	
	
	/**
	 * Constructor for setting up series units and time bounts.  The end may be
	 * adjusted so that the span is a whole number of intervals.
	 * <br>
	 * Units values are in no particular scale.  For example, days after someone's birth and days after the Great War
	 * have the same scale.
	 * 
	 * @param units
	 * @param start epoch value of the start
	 * @param end epoch value of the end
	 * @param interval in same units as start and end
	 */
	public RegularTimeline(TimeUnits units, long start, long end, long interval) {
		super(units);
		
		this.start = start;
		
		long total = end - start;
		if (total < 0) {
			throw new IllegalArgumentException("end is less than start");
		}
		
		// A zero span is allowed with any interval, so a single point can keep its interval.
		if (total != 0 && interval > total) {
			throw new IllegalArgumentException("interval is larger than the span of time");
		}
		
		if (interval != 0) {
			// The end is rounded up to a whole number of intervals. Example: start 0, end 25,
			// interval 10 gives steps 5, so end becomes 30 and the times are 0, 10, 20, 30.
			long steps = total % interval;
			if (steps != 0) {
				this.end = end + (interval - steps);			
			} else {
				this.end = end;
			}
		} else {
			if (start != end) {
				throw new IllegalArgumentException("start and end must be the same if the interval is 0");
			}
			this.end = end;
		}
		
		this.interval = interval;
	}

	
	/**
	 * Returns the last time value
	 * 
	 * @return last time value in the series
	 */
	public long getEndTime() {
		return end;
	}
	

	/**
	 * Returns the start time of the series.
	 * 
	 * @return start time of the series
	 */
	public long getStartTime() {
		return start;
	}
	

	/**
	 * Returns an array of the timestamps in this timeline.  The values correspond to the values in
	 * a DoubleSeries, with the first timestamp for the earliest samples and the last timestamp 
	 * for the most recent samples.
	 * 
	 * @return Array of longs.
	 */
	public long[] getTimeValues() {
		// The cached array itself is returned, not a copy, so callers must not change it. The
		// field is transient, so after deserialization it is null and gets rebuilt on first use.
		if ( timeValueCache == null) {
			timeValueCache = new long[getValueCount()];

			long time = start;
			for (int i = 0; i < timeValueCache.length; i++) {
				timeValueCache[i] = time;
				time += interval;
			}
		}
		return timeValueCache;
	}
	
	
	/**
	 * The number of time values in this timeline.
	 * 
	 * @return number of values in this timeline.
	 */
	public int getValueCount() {
		// Covers the zero-interval single point, which would otherwise divide by zero. Otherwise,
		// 0..30 by 10 gives 4.
		if (end == start) {
			return 1;
		} else {
			return (int)( (end - start) / interval + 1 );
		}
	}


	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (end ^ (end >>> 32));
		result = prime * result + (int) (interval ^ (interval >>> 32));
		result = prime * result + (int) (start ^ (start >>> 32));
		result = prime * result + ((units == null) ? 0 : units.hashCode());
		return result;
	}


	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RegularTimeline other = (RegularTimeline) obj;
		if (end != other.end)
			return false;
		if (interval != other.interval)
			return false;
		if (start != other.start)
			return false;
		if (units == null) {
			if (other.units != null)
				return false;
		} else if (!units.equals(other.units))
			return false;
		return true;
	}


	@Override
	public long getAverageInterval() {
		return interval;
	}


	@Override
	public IRegularTimeline grow(long start, long end) {
		long newStart;
		// A negative bound keeps the current one. The new start must not lie after the current
		// start, nor the new end before the current end; such requests throw instead of shrinking.
		if (start < 0) {
			newStart = this.start;
		} else if (start <= this.start) {
			// snap back onto this timeline's interval grid
			newStart = TimeSeriesUtils.alignBefore(this.start, start, interval);
		} else {
			throw new IllegalArgumentException("from (" + start +") is greater than time line start: " + this);
		}
		
		long newEnd;
		if (end < 0) {
			newEnd = this.end;
		} else if (end < newStart) {
			throw new IllegalArgumentException("to (" + end +") is less than time line start: " + this);
		} else if (end >= this.end) {
			// snap forward onto this timeline's interval grid
			newEnd = TimeSeriesUtils.alignAfter(this.end, end, interval);
		} else {
			throw new IllegalArgumentException("to (" + end +") is less than time line end: " + this);
		}

		// The constructor may round newEnd up further, to a whole number of intervals.
		return new RegularTimeline(units, newStart, newEnd, interval);
	}


	@Override
	public IRegularTimeline trim(long start, long end) {
		long newStart, newEnd;

		// Both bounds are clamped to this timeline and then kept inside the requested range. An
		// aligned start before the request moves up one interval, and an aligned end past it moves
		// down one.
		if (start < 0) {
			// use this series start
			newStart = this.start;
		} else if (start < this.start) {
			//  return the full extend.
			newStart = this.start;
		} else if (start > this.end) {
			// empty timeline
			return new RegularTimeline(units);
		} else {
			// its within this series - find the nearest regular start index
			newStart = TimeSeriesUtils.alignBefore(this.start, start, interval);
			if (newStart < start) {
				newStart += interval;
			}
		}
		
		if (end < 0) {
			newEnd = this.end;
		} else if (end < newStart) {
			// empty timeline
			return new RegularTimeline(units);
		} else if (end > this.end) {
			// past the end, return up to the end
			newEnd = this.end;
		} else {
			// its within this series - find the nearest regular offset
			newEnd = TimeSeriesUtils.alignAfter(this.end, end, interval);
			if (newEnd > end) {
				newEnd -= interval;
			}
		}
		
		// sanity check
		if (newEnd < newStart) {
			// When no grid point lies between the requested bounds, the result is a single point
			// at newStart.
			newEnd = newStart;
		}

		return new RegularTimeline(units, newStart, newEnd, interval);
	}


	@Override
	public ITimeline clone() {
		// Builds a fresh instance instead of using Object.clone, so the cached time values array
		// is not shared.
		return new RegularTimeline(units, start, end, interval);
	}


	@Override
	public boolean isRegular() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// empty only when start, end and interval are all zero
		if (start == 0 && end == 0 && interval == 0) {
			return true;
		}
		return false;
	}
}
