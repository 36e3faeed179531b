package com.ibm.research.time_series.ml.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A class that represents a range of time values.
 */
public class TimeRange implements Serializable, Comparable<TimeRange> {
    private static final long serialVersionUID = -9129769003882682603L;

	@Override
    public String toString() {
        // Both bounds are formatted as epoch milliseconds through Date, followed by their raw
        // values.
        return String.format("TimeRange[%s (%d), %s (%d)]", new Date(start), start, new Date(end), end);
    }
    
    private final long start, end;

    /**
     * The constructor does not check that start is at most end.
     */
    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStartTimestamp() {
        return start;
    }

    public long getEndTimestamp() {
        return end;
    }

    /**
     * An example: start 10 and end 20 give 10.
     */
    public long getSpan() {
        return end - start;
    }

    

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each long is folded into an int by XOR of its high and low halves.
        result = prime * result + (int) (end ^ (end >>> 32));
        result = prime * result + (int) (start ^ (start >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TimeRange other = (TimeRange) obj;
        if (end != other.end) return false;
        if (start != other.start) return false;
        return true;
    }

    /**
     * Returns <code>true</code> if the time range covers a specific timestamp, <code>false</code> otherwise.
     * @param time The timestamp
     * @return whether the timestamp lies within this range
     */
	public boolean contains(long time) {
		// Both bounds are inclusive; for [10,20], both 10 and 20 are contained.
		if (time <= getEndTimestamp() && time >= getStartTimestamp()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns <code>true</code> only if the specified <code>TimeRange</code> is included in this one.
	 * @param other The other <code>TimeRange</code>.
	 * @return whether the other range lies within this range
	 */
	public boolean contains(TimeRange other) {
		// Shared endpoints count as included, so a range contains itself.
		if(this.start <= other.start && this.end >= other.end)
			return true;
		return false;
	}

	@Override
	public int compareTo(TimeRange o) {
		// A non-null range sorts after null.
		if(o==null) return 1;
		
		// Ranges are ordered by end time first and by start time only on ties.
		int cmp = Long.valueOf(end).compareTo(o.end);
		if(cmp==0) cmp = Long.valueOf(start).compareTo(o.start);
		return cmp;
	}
	
}
