/*
 * Formats a millisecond duration as readable text and turns a time-zone setting string into a
 * TimeZone, as static helpers on a class that cannot be instantiated.
 */
package com.ibm.research.time_series.ml.analytics.time;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class UtilsTime {

	private UtilsTime() {}

    public static String getTimeSpan(final long millis) {
    	// The sign is dropped, so -1500 and 1500 give the same text.
    	final long offset = Math.abs(millis);
		
		// Each unit is its total count minus the whole count of the next larger unit, e.g.
		// 90061001 gives 1 day, 1 hour, 1 minute, 1 second and 1 milli.
		int days = (int)(TimeUnit.MILLISECONDS.toDays(offset));
		long hours = TimeUnit.MILLISECONDS.toHours(offset) - (days * 24);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.MILLISECONDS.toHours(offset) * 60L;
		long seconds =TimeUnit.MILLISECONDS.toSeconds(offset) - TimeUnit.MILLISECONDS.toMinutes(offset) * 60L;
		long millisRemaining = TimeUnit.MILLISECONDS.toMillis(offset) - TimeUnit.MILLISECONDS.toSeconds(offset) * 1000L;
		StringBuffer interval = new StringBuffer();
		
		if (days > 0) {
			interval.append(String.format("%d days ", days));
		}
		
		// Once a larger unit is printed, smaller units down to minutes print even when zero, e.g.
		// exactly one day gives "1 days 0 hours 0 minutes".
		if (days > 0 || hours > 0) {
			interval.append(String.format("%d hours ", hours));
		}
		
		if (days > 0 || hours > 0 || minutes > 0) {
			interval.append(String.format("%d minutes ", minutes));
		}
		
		if (seconds > 0) {
			boolean startEmpty = interval.length() == 0;
			interval.append(String.format("%d seconds ", seconds));
			
			// Millis are shown only when seconds is the leading unit, e.g. 1500 gives "1 seconds
			// 500 millis".
			if (startEmpty) {
				interval.append(String.format("%d millis ", millisRemaining));
			}
		}
		
		// Under one second only millis are shown, e.g. 250 gives "250 millis" and 0 gives "0
		// millis".
		if (interval.length() == 0) {
			return String.format("%d millis", millisRemaining);
		} else {
			// Drops the trailing space left by the last appended unit.
			return interval.toString().substring(0, interval.length() - 1);
		}
    }
    
    public static TimeZone readTimeZoneString(final String timeZoneString) {
        // Null, empty or "default" in any letter case selects the JVM default zone; any other ID
        // goes to TimeZone.getTimeZone, which gives GMT for an ID it does not recognize.
        return timeZoneString == null         ? TimeZone.getDefault() :
               timeZoneString.isEmpty()       ? TimeZone.getDefault() :
               timeZoneString.toLowerCase()
                             .equals("default") ? TimeZone.getDefault() :
               TimeZone.getTimeZone(timeZoneString);
    }
}
