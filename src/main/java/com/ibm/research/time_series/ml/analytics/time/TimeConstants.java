/*
 * Holds fixed calendar constants: unit counts built by multiplying smaller units, millisecond
 * counts held as long, and read-only sets of day-of-week numbers.
 */
package com.ibm.research.time_series.ml.analytics.time;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class TimeConstants {
	private TimeConstants() {};
	
	/* Time series oriented */
	public static final int DAYS_IN_WEEK       = 7;
	public static final int WEEKDAYS_IN_WEEK   = 5;
	public static final int WEEKENDDAYS_IN_WEEK = 2;
	public static final int HOURS_IN_DAY       = 24;
	/**
	 * Each derived count is the product of the smaller units, e.g. 24 * 7 = 168 hours in a week
	 * and 60 * 60 * 24 * 7 = 604800 seconds in a week.
	 */
	public static final int HOURS_IN_WEEK      = HOURS_IN_DAY * DAYS_IN_WEEK;
	public static final int MINUTES_IN_HOUR    = 60;
	public static final int MINUTES_IN_DAY     = MINUTES_IN_HOUR * HOURS_IN_DAY;
	public static final int MINUTES_IN_WEEK    = MINUTES_IN_DAY  * DAYS_IN_WEEK;
	public static final int SECONDS_IN_MINUTE  = 60;
	public static final int SECONDS_IN_HOUR    = SECONDS_IN_MINUTE * MINUTES_IN_HOUR;
	public static final int SECONDS_IN_DAY     = SECONDS_IN_HOUR   * HOURS_IN_DAY;
	public static final int SECONDS_IN_WEEK    = SECONDS_IN_DAY    * DAYS_IN_WEEK;
	/**
	 * Declared long, so each product below is computed in long arithmetic, e.g. a week is 1000 *
	 * 604800 = 604800000 milliseconds.
	 */
	public static final long MILLISECONDS_IN_SECOND = 1000;
	public static final long MILLISECONDS_IN_MINUTE = MILLISECONDS_IN_SECOND * SECONDS_IN_MINUTE;
	public static final long MILLISECONDS_IN_HOUR   = MILLISECONDS_IN_SECOND * SECONDS_IN_HOUR;
	public static final long MILLISECONDS_IN_DAY    = MILLISECONDS_IN_SECOND * SECONDS_IN_DAY;
	public static final long MILLISECONDS_IN_WEEK   = MILLISECONDS_IN_SECOND * SECONDS_IN_WEEK;

	/**
	 * DayOfWeek.getValue numbers Monday as 1 through Sunday as 7, so this set is {1..5}, the
	 * weekend set is {6, 7} and the full set is {1..7}. The sets are wrapped unmodifiable, so
	 * calling add or remove on them throws UnsupportedOperationException.
	 */
	public static final Set<Integer> WEEKDAYS = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList(DayOfWeek.MONDAY.getValue(), DayOfWeek.TUESDAY.getValue(), DayOfWeek.WEDNESDAY.getValue(), DayOfWeek.THURSDAY.getValue(), DayOfWeek.FRIDAY.getValue())));

	public static final Set<Integer> WEEKENDDAYS = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList(DayOfWeek.SATURDAY.getValue(), DayOfWeek.SUNDAY.getValue())));

	public static final Set<Integer> ALLDAYS = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList(DayOfWeek.MONDAY.getValue(), DayOfWeek.TUESDAY.getValue(), DayOfWeek.WEDNESDAY.getValue(), DayOfWeek.THURSDAY.getValue(), DayOfWeek.FRIDAY.getValue(), DayOfWeek.SATURDAY.getValue(), DayOfWeek.SUNDAY.getValue())));
}
