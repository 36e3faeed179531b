/*
 * Pairs a timeline with a parallel array of double values, one per timestamp, and offers range
 * trimming, growth with a fill value, trimming of padding values, interpolated lookup and
 * transformation. Range operations first reshape the timeline, then copy the matching slice of
 * values by locating the new start in the old timeline with Timeline.indexGE. Arrays are kept by
 * reference: getValues returns the stored array, which TimeseriesUtil.cleanse overwrites in place.
 * The constructor taking a timeline and data enforces equal lengths, and the other constructors
 * route through it.
 */
package com.ibm.research.time_series.forecasting.timeseries;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.transformation.IOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.util.LinearInterpolation;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Timeseries storage class
 *
 */

public class Timeseries implements ITimeseries { 
  private static final long serialVersionUID = 7163607020642412098L;

  protected final ITimeline timeline;
  
  /**
   * Indexed in step with the timeline's timestamps; value i belongs to timestamp i.
   */
  final protected double [] values;

  public long [] getTimestamps() {
    return timeline.getTimeValues();
  }
  public double [] getValues(){
    return this.values;
  }

  public long getEndTime() {
    return timeline.getEndTime();
  }

  public long getStartTime() {
    return timeline.getStartTime();
  }
  
  public long getDuration() {
    return getEndTime() - getStartTime();
  }

  public ITimeline getTimeline() {
    return this.timeline;
  }
  
  public void toCSV(PrintStream stream){
    long [] timestamps = getTimeline().getTimeValues();
    double [] data = getValues();
    
    for(int i = 0; i < timestamps.length; i++) {
      // Writes one line per sample as the timestamp, a tab-comma-tab separator, then the value.
      stream.println(timestamps[i] + "\t,\t" + data[i]);
    }
  }

  public TimeUnits getTimeUnits() {
    return getTimeline().getTimeUnits();
  }

  /**
   * Uses the strict timeline trim only to detect an empty result; the kept stamps come from the
   * ordinary trim.
   */
  public ITimeseries trimStrict(long start, long end) {
    ITimeline trimmedTimeline = this.timeline.trimStrict(start, end);
    
    if(trimmedTimeline.isEmpty()) {
      return new Timeseries(timeline.getTimeUnits());
    }

    return trim(start,end);
  }

  public ITimeseries subset(long start, long end) {
    return trim(start,end);
  }

  public ITimeseries superset(long start, long end, double clip) {
    return grow(start,end,clip);
  }

  public long getAverageInterval() {
    return timeline.getAverageInterval();
  }

  public long [] getTimeValues(){
    return getTimeline().getTimeValues();
  }

  @Override
  public int getValueCount() {
    return getTimeline().getValueCount();
  }

  @Override
  public double valueAt(long timestamp) {
    // Values between stored timestamps come from linear interpolation over the parallel arrays;
    // behavior outside the stored range is set by LinearInterpolation.
    return LinearInterpolation.interpolate(timestamp, this.timeline.getTimeValues(), this.values);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((timeline == null) ? 0 : timeline.hashCode());
    result = prime * result + Arrays.hashCode(values);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof Timeseries))
      return false;
    Timeseries other = (Timeseries) obj;
    if (timeline == null) {
      if (other.timeline != null)
        return false;
    } else if (!timeline.equals(other.timeline))
      return false;
    if (!Arrays.equals(values, other.values))
      return false;
    return true;
  }

  public Timeseries(TimeUnits units) {
    this(new Timeline(units), new double[0]);
  }  

  public Timeseries(TimeUnits units, long timestamp, double value) {
    this(units, new long[] {timestamp}, new double[] {value});
  }  

  public Timeseries(TimeUnits units, long [] timestamps, double [] values) {
    this(new Timeline(units, timestamps), values);
  }  
  
  /**
   * set timeline and data directly
   * @param timeline
   * @param data
   */
  public Timeseries(ITimeline timeline, double [] data)
  {
    this.timeline = timeline;
    this.values = data;

    // Rejects null values and any count mismatch, so every later index into values can rely on the
    // timeline's length.
    if(values == null || timeline.getValueCount() != values.length) {
      throw new RuntimeException("Invalid timestamps and/or values");
    }
  }

  public ITimeseries grow(long start, long end, double fillValue) {
    // An empty series is returned as a new empty one without consulting the timeline.
    if(isEmpty()){
      return new Timeseries(timeline.getTimeUnits());
    }
    
    ITimeline newTimeline = this.timeline.grow(start, end);
    
    long oldStart = timeline.getStartTime();
    long oldEnd = timeline.getEndTime();
    
    long [] newTimestamps = newTimeline.getTimeValues();
  
    double [] inlayedValues = inlayData(oldStart,oldEnd,this.values,newTimestamps, fillValue);
    
    return new Timeseries(newTimeline, inlayedValues);
  }
  
  /**
   * Assumes newTimestamps holds the old stamps unchanged and in order, with new ones only before
   * oldStart and after oldEnd. oldIndex counts leading fill slots so i - oldIndex points back into
   * oldValues. Example: old 100,110 grown to 80..120 by 10 gives fill, fill, old[0], old[1], fill.
   */
  protected double [] inlayData(long oldStart, long oldEnd, double [] oldValues, long [] newTimestamps, double fillValue) {
    int oldIndex = 0;
    
    double [] newValues = new double [newTimestamps.length];
    for(int i = 0; i < newValues.length; i++) {
      long time = newTimestamps[i];
      
      if(time < oldStart) {
        oldIndex++;
        newValues[i] = fillValue;
      }
      else if(time > oldEnd) {
        newValues[i] = fillValue;
      }
      else {
        newValues[i] = oldValues[i - oldIndex];
      }
    }

    return newValues;
  }

  public ITimeseries trim(long start, long end)
  {
    ITimeline trimmedTimeline = this.timeline.trim(start, end);
    
    if(trimmedTimeline.isEmpty()) {
      return new Timeseries(timeline.getTimeUnits());
    }
    // Taking the start from the trimmed timeline makes it an actual stamp, so indexGE finds its
    // exact position.
    start = trimmedTimeline.getStartTime();
    
    int indexStart = Timeline.indexGE(timeline, start);
    
    double [] values = new double[trimmedTimeline.getValueCount()];
    System.arraycopy(this.values, indexStart, values, 0, values.length);
    
    values = extractData(this.timeline, this.values, trimmedTimeline);
    
    return new Timeseries(trimmedTimeline, values);
  }
  
  /**
   * @param fullTimeline - the full timeline with the required data
   * @param fullData - the data with fullTimeline timestamps
   * @param subTimeline - a subset of the full timeline for which we want the corresponding subset of the data
   * @return the data for the timestamps of subTimeline
   */
  static protected double [] extractData(ITimeline fullTimeline, double [] fullData, ITimeline subTimeline) {
    // Works only when subTimeline's stamps form a contiguous run of fullTimeline; it copies
    // getValueCount values starting at the first stamp at or after subTimeline's start.
    int indexStart = Timeline.indexGE(fullTimeline, subTimeline.getStartTime());
    
    double [] values = new double[subTimeline.getValueCount()];
    System.arraycopy(fullData, indexStart, values, 0, values.length);
    return values;
  }
  
  public ITimeseries clone() {
    // Copies both the timeline and the values, unlike the constructors, which keep the given
    // arrays.
    return new Timeseries(this.timeline.clone(),this.values.clone());
  }

  public ITimeseries trim(double padValue) {
    double [] values = getValues();

    int valueStart = 0;
    int valueEnd = values.length-1;
    boolean foundStart = false;
    boolean foundEnd = false;
    
    // NaN never equals itself, so NaN padding needs isNaN; an infinite pad treats both infinities
    // as padding.
    boolean padNaN = Double.isNaN(padValue);
    boolean padInf = Double.isInfinite(padValue);
    
    for(valueStart = 0; valueStart < values.length; valueStart++) {
      if(isKept(values[valueStart],padValue,padNaN,padInf)) {
        foundStart = true;
        break;
      }
    }
    if(!foundStart) {
      return new Timeseries(timeline.getTimeUnits());
    }
    
    for(valueEnd = values.length-1; valueEnd >= 0; valueEnd--) {
      if(isKept(values[valueEnd],padValue,padNaN,padInf)) {
        foundEnd = true;
        break;
      }
    }
    if(!foundEnd) {
      valueEnd = values.length-1;
    }
    
    if(foundStart || foundEnd) {
      long [] times = getTimeline().getTimeValues();
      // Maps the first and last kept positions to timestamps and reuses range trimming. Example:
      // {NaN,1,NaN,2,NaN} padded by NaN keeps positions 1 through 3, interior NaN included.
      return trim(times[valueStart],times[valueEnd]);
    }
    return this;
  }

  /**
   * @param value
   * @param padValue
   * @param padNaN
   * @param padInf
   * @return true if value is to be kept by a sub-series
   */
  private static boolean isKept(double value, double padValue, boolean padNaN, boolean padInf) {
    // Example: a pad of -Inf keeps 5.0 but drops +Inf; a pad of 0 keeps NaN, since NaN != 0.
    if(padNaN) {
      if(!Double.isNaN(value)) {
        return true;
      }
    }
    else if(padInf) {
      if(!Double.isInfinite(value)) {
        return true;
      }
    }
    else if(value != padValue) {
      return true;
    }

    return false;
  }

  public boolean isRegular() {
    return timeline.isRegular();
  }
  
  @Override
  public String toString() {
    String result = "Timeseries: " + timeline.toString() + ",  ";
    if(values == null || values.length == 0){
      result += " no values";
    }
    else if(values.length == 1){
      result += values.length + " value (" + values[0] + ")";
    }
    else {
      result += values.length + " values (" + values[0] + "..." + values[values.length-1] + ") ";
    }
    return result;
  }
  

  @Override
  public ITimeseries applyTransform(IOnlineDataTransform dataTransform) throws PMException{
	  long [] times = this.timeline.getTimeValues();
	  TransformedData transformedData = dataTransform.transform(times, values);
	  double [] values = new double[times.length];
	  // A null transform result turns every value into NaN; otherwise the transform's values fill
	  // positions from index 0 and any remaining positions become NaN, keeping one value per
	  // timestamp.
	  if(transformedData == null) {
		Arrays.fill(values, Double.NaN);
	  }
	  else {
	    int transformPairLength = transformedData.values.length;
	    for(int i = 0; i < transformPairLength; i++) {
	      values[i] = transformedData.values[i];
		}
	   
		//we want the same amount of times and values in order to quickly find values for a given time
		for(int i = transformPairLength; i < values.length; i++) {
		  values[i] = Double.NaN;
		}
	  }
	
	  // Reuses this series' timeline object instead of copying it.
	  return new Timeseries(timeline,values);
  }

  @Override
  public boolean isEmpty() {
    // Emptiness is judged from the values array, which the constructor keeps the same length as
    // the timeline.
    if(values == null || values.length == 0){
      return true;
    }
    return false;
  }
    
}
