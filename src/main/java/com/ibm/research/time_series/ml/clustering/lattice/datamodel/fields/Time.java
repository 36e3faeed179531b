/*
 * Represents an instant as epoch milliseconds that can be coarsened along the TimeType$Units
 * scale. Level n maps to the unit at ordinal n - 1, so new values start at level 1, which is
 * MILLIS. encode truncates the instant in the parameters' time zone by zeroing every calendar
 * field finer than the target unit, then returns a new Time at that level. toString prints the
 * instant in the same zone. A value and its encodings hold the same Parameters reference.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.TimeType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.TimeType$Units;

import java.util.Calendar;
import java.util.Date;

public class Time extends AbstractHierarchicalField<Long> {

				private static final long serialVersionUID = 2648860326933163833L;

				private Time$Parameters parameters;

				private IHierarchicalType type;

				@Override
				public IHierarchicalType getFieldType() {
								return this.type;
				}

				public Time(Date value, Time$Parameters parameters) {
								this(millisOf(value, parameters), parameters);
				}

				public Time(Calendar value) {
								// Takes both the instant and the zone from the Calendar.
								this(value.getTimeInMillis(), new Time$Parameters(value.getTimeZone()));
				}

				public Time(long value, Time$Parameters parameters) {
								this(value, parameters, 1);
				}

				private Time(long value, Time$Parameters parameters, int currentLevel) {
								super(value, currentLevel);
								this.parameters = parameters;
								this.type = TimeType.getInstance();
				}

				private static long millisOf(Date value, Time$Parameters parameters) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(value);
								calendar.setTimeZone(parameters.timeZone);
								return calendar.getTimeInMillis();
				}

				public TimeType$Units getCurrUnits() {
								// Level 1 gives MILLIS and level 8 gives EVER; a level outside 1
								// to 8 throws ArrayIndexOutOfBoundsException.
								return TimeType$Units.values()[this.currentLevel - 1];
				}

				@Override
				public Time encode(int level) {
								// Uses the same level-to-unit mapping as getCurrUnits; the target
								// level is not compared with currentLevel.
								TimeType$Units nextLevel = TimeType$Units.values()[level - 1];
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeZone(this.parameters.timeZone);
								calendar.setTimeInMillis(this.value);
								// Each unit clears everything finer than itself by falling through
								switch (nextLevel) {
												// Example: level 5 is DAY, so hour, minute, second
												// and millisecond drop to zero, giving local
												// midnight in the parameters' zone. EVER also resets
												// the year, month and date, giving 1 January 1970.
												case EVER:
																calendar.set(Calendar.YEAR, 1970);
												case YEAR:
																calendar.set(Calendar.MONTH, Calendar.JANUARY);
												case MONTH:
																calendar.set(Calendar.DATE, 1);
												case DAY:
																calendar.set(Calendar.HOUR_OF_DAY, 0);
												case HOUR:
																calendar.set(Calendar.MINUTE, 0);
												case MINUTE:
																calendar.set(Calendar.SECOND, 0);
												case SECOND:
																calendar.set(Calendar.MILLISECOND, 0);
												// MILLIS matches no case, so the instant is returned
												// unchanged.
												default:
								}
								return new Time(calendar.getTimeInMillis(), this.parameters, level);
				}

				@Override
				public boolean equals(Object obj) {
								if (obj == null)
												return false;
								else if (this == obj)
												return true;
								else if (!(obj instanceof Time))
												return false;
								else {
												Time ref = (Time) obj;
												// Two values are equal only when they share the
												// instant, the zone and the level.
												return this.value.equals(ref.value) && this.parameters.timeZone.equals(ref.parameters.timeZone) && this.currentLevel == ref.currentLevel;
								}
				}

				@Override
				public int hashCode() {
								// Hashes only the instant, which equal objects always share.
								return new Long(this.value).hashCode();
				}

				@Override
				public String toString() {
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeZone(this.parameters.timeZone);
								calendar.setTimeInMillis(this.value);
								// The output shape is yyyy-MM-dd HH:mm:ss.SSS, in the parameters'
								// zone.
								String ret = "";
								ret += zeroPad(calendar.get(Calendar.YEAR), 4);
								ret += "-";
								// Calendar months count from zero, so January prints as 01.
								ret += zeroPad(calendar.get(Calendar.MONTH) + 1, 2);
								ret += "-";
								ret += zeroPad(calendar.get(Calendar.DATE), 2);
								ret += " ";
								ret += zeroPad(calendar.get(Calendar.HOUR_OF_DAY), 2);
								ret += ":";
								ret += zeroPad(calendar.get(Calendar.MINUTE), 2);
								ret += ":";
								ret += zeroPad(calendar.get(Calendar.SECOND), 2);
								ret += ".";
								ret += zeroPad(calendar.get(Calendar.MILLISECOND), 3);
								return ret;
				}

				private static String zeroPad(int val, int digit) {
								String ret = "";
								String maybe = "" + val;
								// Pads with leading zeros up to digit characters and never
								// truncates: zeroPad(7, 3) gives 007, and zeroPad(12345, 4) gives
								// 12345.
								for (int i = maybe.length(); i < digit; i++)
												ret += "0";
								ret += maybe;
								return ret;
				}

}
