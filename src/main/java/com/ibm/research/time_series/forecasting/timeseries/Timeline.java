/*
 * Holds an array of long timestamps with its units and supports lookup, trimming to a range and
 * extending at either end with evenly spaced stamps; the searches assume the stamps ascend.
 * Spacing for growth and the regularity test both come from getAverageInterval. indexGE is the
 * shared search that trim and Timeseries use to map a timestamp to an array position. Empty
 * timelines report 0 for start and end times, and each reshaping method builds a new Timeline
 * rather than changing this one.
 */
package com.ibm.research.time_series.forecasting.timeseries;

import com.ibm.research.time_series.forecasting.util.LibraryInitializer;

import java.util.Arrays;

import unnamed.TimeSeriesUtils;

/* nominal implementation of a timeline
 * 
 */
public class Timeline extends AbstractTimeline implements ITimeline
{
  static{
	  // Runs once when the class is first initialized, before any instance exists.
	  LibraryInitializer.Initialize();
  }
  
  private static final long serialVersionUID = 0L;

  public long getEndTime() {
    if(times != null && times.length > 0){
      return times[times.length-1];
    }
    return 0;
  }

  @Override
  public String toString() {
    String result = this.getClass().getSimpleName() + ": (";
    if(times == null || times.length == 0){
      result += " no time values) ";
    }
    else {
      result += times.length + (isRegular() ? " regular" : " irregular") + " values, " + times[0] + "..." + times[times.length-1] + ") ";
    }
    result += units;
    return result;
  }

  public long getStartTime() {
    if(times != null && times.length > 0){
      return times[0];
    }
    return 0;
  }

  public long [] getTimeValues() {
    return this.times;
  }

  public int getValueCount() {
    return times.length;
  }
  
  public Timeline(TimeUnits units, long timestamp){
    this(units, new long [] {timestamp});
  }
  
  public Timeline(TimeUnits units){
    this(units, new long [0]);
  }

  /**
   * Stored as passed in and returned directly by getTimeValues, so callers share this array; clone
   * copies it.
   */
  protected final long [] times;
  
  public Timeline(TimeUnits units, long [] timestamps){
    super(units);
    if(timestamps == null){
      throw new NullPointerException("times array can not be null");
    }
    this.times = timestamps;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(times);
    result = prime * result + ((units == null) ? 0 : units.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Timeline other = (Timeline) obj;
    if (!Arrays.equals(times, other.times))
      return false;
    if (units == null) {
      if (other.units != null)
        return false;
    } else if (!units.equals(other.units))
      return false;
    return true;
  }

  /**
   * Returns the index of the first timestamp at or after the given one, or -1 when empty or past
   * the last. Example: {10,20,30} with 15 gives 1, with 30 gives 2, with 35 gives -1. The loop can
   * skip the last element because the earlier check already proves it qualifies.
   */
  static public int indexGE(ITimeline timeline, long timestamp) {
    if(timeline.isEmpty()) {
      return -1;
    }
    
    long [] times = timeline.getTimeValues();
    if(timestamp > times[times.length-1]) {
      return -1;
    }
    
    int index = -1;
    for(int i = 0; i < times.length-1; i++) {
      if(times[i] >= timestamp) {
        break;
      }
      index = i;
    }
    return index+1;
  }

  public long getAverageInterval() {
    int count = getValueCount();
    if(count == 0) {
      return 0;
    }
    // Rounds half up over count - 1 gaps; for example, a duration of 25 across 3 stamps gives
    // 12.5, returned as 13.
    return (long)((double)getDuration()/(count - 1) + 0.5);
  }

  public ITimeline grow(long start, long end) {
    long interval = getAverageInterval();
    
    long oldStart = getStartTime();
    long oldEnd = getEndTime();
    
    // A negative start or end leaves that side unchanged. Example: with interval 10, a start of
    // 100 rounded down to 70 adds 70, 80, 90 before the old stamps; new end stamps continue from
    // the old end in interval steps.
    int startGrowth = 0;
    if(start >= 0 && start != oldStart) {
      if(start > oldStart) {
        throw new RuntimeException("start (" + start + ") must be less than time line start " + this);
      }
      start = TimeSeriesUtils.roundDown(oldStart,start,interval);
      startGrowth = (int)((oldStart - start)/interval);
    }
    else {
      start = oldStart;
    }
    
    int endGrowth = 0;
    if(end >= 0 && end != oldEnd) {
      if(end < oldEnd) {
        throw new RuntimeException("end (" + end + ") must be greater than time line end " + this);
      }
      end = TimeSeriesUtils.roundUp(oldEnd,end,interval);
      endGrowth = (int)((end - oldEnd)/interval);
    }
    
    long [] newTimes = new long [times.length + startGrowth + endGrowth];
    
    long timestamp = start;
    for(int i = 0; i < startGrowth; i++) {
      newTimes[i] = timestamp;
      timestamp += interval;
    }
    System.arraycopy(times, 0, newTimes, startGrowth, times.length);
    
    timestamp = oldEnd;
    for(int j = startGrowth + times.length; j < newTimes.length; j++) {
      timestamp += interval;
      newTimes[j] = timestamp;
    }
 
    return new Timeline(units, newTimes);
  }
  
  @Override
  public ITimeline trim(long start, long end) {
    // Negative bounds mean open ends; a range that does not touch the stamps yields an empty
    // timeline.
    if(start < 0) {
      start = getStartTime();
    }
    else if(start > getEndTime()) {
      return new Timeline(units);
    }
    
    if(end < 0) {
      end = getEndTime();
    }
    else if(end < getStartTime()) {
      return new Timeline(units);
    }
    if(start > end) {
      return new Timeline(units);
    }
    
    int indexStart = indexGE(this, start); 
    if(indexStart < 0) {
      return new Timeline(units);
    }
    
    // Starts one before indexStart so a range holding no stamp copies zero values. Example:
    // {10,20,30,40} trimmed to 15..35 keeps {20,30}.
    int indexEnd = indexStart - 1;
    for(int i = indexStart; i < times.length; i++) {
      if(times[i] > end) {
        break;
      }
      indexEnd = i;
    }
    
    long [] values = new long[indexEnd-indexStart+1];
    System.arraycopy(times, indexStart, values, 0, values.length);
    
    return new Timeline(units, values);
  }

  public ITimeline clone() {
    long [] clone = times.clone();
    return new Timeline(units, clone);
  }

  public boolean isRegular() {
    if(isEmpty()) {
      return true;
    }
    
    if(times.length <= 1) {
      return true;
    }
    
    long firstInterval = times[1] - times[0];
    // The first gap must also equal the rounded average interval, then every later gap must match
    // it.
    if(firstInterval != getAverageInterval()) {
      return false;
    }
    
    for(int i = 1; i < times.length; i++) {
      long currInterval = times[i] - times[i-1];
      if(currInterval != firstInterval) {
        return false;
      }
    }
    
    return true;
  }

  @Override
  public boolean isEmpty() {
    if(times.length == 0) {
      return true;
    }
    return false;
  }

}
