/*
 * Converts between elapsed counts in calendar-style units and millisecond Dates, each unit defined
 * as a fixed multiple of the next smaller one, so every conversion walks a chain down to
 * milliseconds. Moving from one unit to another goes through a Date, and Undefined is rejected by
 * both directions.
 */
package com.ibm.research.time_series.forecasting.timeseries;

import java.io.Serializable;
import java.util.Date;

public enum TimeUnits implements Serializable {
  MilliSeconds, Seconds, Minutes, Hours, Days, Weeks, Months, Years, Undefined;

  /**
   * Rounds the elapsed amount half up, then narrows to long. For example, 90 minutes after the
   * epoch converted to Hours is 1.5, returned as 2.
   */
  public static long convert(Date date, TimeUnits unit) {
    return (long) (elapsedIn(date, unit) + .5);
  }

  /**
   * Recurses one unit smaller and divides, keeping fractions as a double; a month counts as 52/12
   * weeks.
   */
  private static double elapsedIn(Date date, TimeUnits unit) {
    switch(unit) {
      case Years:  return elapsedIn(date,Months)/12;
      case Months: return elapsedIn(date,Weeks)/4.333333333333333;
      case Weeks:  return elapsedIn(date,Days)/7;
      case Days:   return elapsedIn(date,Hours)/24;
      case Hours:  return elapsedIn(date,Minutes)/60;
      case Minutes:return elapsedIn(date,Seconds)/60;
      case Seconds:return elapsedIn(date,MilliSeconds)/1000;
      case MilliSeconds:
        return date.getTime(); 
      default: throw new RuntimeException("Unexpected time unit " + unit.toString());
    }
  }

  public static Date convert(long elapsedUnits, TimeUnits unit) {
    switch(unit) {
      case Years:  return convert(elapsedUnits*12, Months);
      // Integer division truncates here: 1 month becomes 52/12 = 4 weeks, while 12 months become
      // exactly 52 weeks.
      case Months: return convert((52*elapsedUnits)/12, Weeks);
      case Weeks:  return convert(elapsedUnits*7, Days);
      case Days:   return convert(elapsedUnits*24, Hours); 
      case Hours:  return convert(elapsedUnits*60, Minutes); 
      case Minutes:return convert(elapsedUnits*60, Seconds);
      case Seconds:return convert(elapsedUnits*1000, MilliSeconds);
      case MilliSeconds:
        return new Date(elapsedUnits); 
      default: throw new RuntimeException("Unexpected time unit " + unit.toString());
    }
  }
  
  /**
   * Equal units skip conversion, so even Undefined passes through unchanged. Example: 2 Hours to
   * Minutes gives a Date at 7,200,000 ms, then 120.
   */
  static public long convert(long longValue, TimeUnits fromUnits, TimeUnits toUnits) {
    if(fromUnits != toUnits) {
      return convert(convert(longValue, fromUnits), toUnits);
    }
    return longValue;
  }

}
