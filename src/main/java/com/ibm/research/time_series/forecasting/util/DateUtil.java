package com.ibm.research.time_series.forecasting.util;

import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

	/**
	 * Tries each date, time and zone pattern combination, longest first, and returns the first
	 * that parses, or null if none does. The order matters because parse(String) need not consume
	 * the whole text, so a shorter pattern tried earlier would silently drop the milliseconds or
	 * the zone.
	 */
	public static Date parse(String dateInStringFormat) {
		Date d = null;
		String[] dates = { "MM/dd/yyyy", "" };
		String[] times = { " HH:mm:ss.SSS", " HH:mm:ss", "" };
		String[] timeZones = { " z", "" };
		for (int i = 0; i < dates.length; i++) {
			for (int j = 0; j < times.length; j++) {
				for (int k = 0; k < timeZones.length; k++) {
					String inputFormat = dates[i] + times[j] + timeZones[k];
					inputFormat = inputFormat.trim();
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							inputFormat);
					try {
						d = dateFormat.parse(dateInStringFormat);
						if (i == 1) { // the date is missing. combine today's date
										// with the parsed time of day
							Calendar pmTime = new GregorianCalendar();
							Calendar parsedTime = new GregorianCalendar();
							parsedTime.setTime(d);
							// HOUR is the 12-hour field, so AM_PM must be copied as well, which is
							// done below.
							pmTime.set(Calendar.HOUR, parsedTime.get(Calendar.HOUR));
							pmTime.set(Calendar.MINUTE, parsedTime.get(Calendar.MINUTE));
							pmTime.set(Calendar.SECOND, parsedTime.get(Calendar.SECOND));
							pmTime.set(Calendar.MILLISECOND, parsedTime.get(Calendar.MILLISECOND));
							// also carry over AM/PM and the time zone offset.
							pmTime.set(Calendar.AM_PM, parsedTime.get(Calendar.AM_PM));
							pmTime.set(Calendar.ZONE_OFFSET, parsedTime.get(Calendar.ZONE_OFFSET));
							d = pmTime.getTime();
						}
						return d;
					} catch (Exception e) {
						// Set d to null to indicate that the string didn't
						// parse in this format
						d = null;
					}
				}
			}
		}
		return d;
	}

	/**
	 * Uses the same longest-first order as parse: "yyyy-MM-dd" tried first would accept
	 * "2020-01-02T10:30" and drop the time. Text is read in the default time zone, and any
	 * trailing zone designator is ignored. Time-only input yields that time on 1 January 1970.
	 * Returns null if nothing matches.
	 */
	public static Date parseISO8601(String iso8601Date) {
		Date date = null;
		SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			date = sdfh.parse(iso8601Date);
		} catch (ParseException e) {
			// ignored, the next format is tried
		}
		if (date == null) {
			sdfh = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
			try {
				date = sdfh.parse(iso8601Date);
			} catch (ParseException e) {
				// ignored, the next format is tried
			}
		}
		if (date == null) {
			sdfh = new SimpleDateFormat("yyyy-MM-dd'T'HH");
			try {
				date = sdfh.parse(iso8601Date);
			} catch (ParseException e) {
				// ignored, the next format is tried
			}
		}
		if (date == null) {
			sdfh = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = sdfh.parse(iso8601Date);
			} catch (ParseException e) {
				// ignored, the next format is tried
			}
		}
		if (date == null) {
			sdfh = new SimpleDateFormat("HH:mm:ss");
			try {
				date = sdfh.parse(iso8601Date);
			} catch (ParseException e) {
				// ignored, the next format is tried
			}
		}
		if (date == null) {
			sdfh = new SimpleDateFormat("HH:mm");
			try {
				date = sdfh.parse(iso8601Date);
			} catch (ParseException e) {
				// ignored, the next format is tried
			}
		}
		if (date == null) {
			sdfh = new SimpleDateFormat("HH");
			try {
				date = sdfh.parse(iso8601Date);
			} catch (ParseException e) {
				// ignored, null is returned
			}
		}
		return date;
	}

	/**
	 * Gives second precision with no zone suffix, in the default time zone.
	 */
	public static String formatISO8601(Date d) {
		SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String dateStr = sdfh.format(d);
		return dateStr;
	}

	public static String formatISO8601(long secondsSinceEpoch, TimeUnits tu) {
		Date d = TimeUnits.convert(secondsSinceEpoch, tu);
		return formatISO8601(d);
	}

	/**
	 * Example: "X240315143005" gives 15 March 2024, 14:30:05 local time. Years always fall in 2000
	 * to 2099. Short or non-numeric input returns null.
	 */
	public static Date parseCandleTimeStamp(String candleTimeStamp) {

		// Date format: the first character is skipped, then YYMMDDHHMMSS
		Date date = null;
		try {
			int year = Integer.parseInt(candleTimeStamp.substring(1, 3)
					.toString()) + 2000;
			int month = Integer.parseInt(candleTimeStamp.substring(3, 5)
					.toString());
			int day = Integer.parseInt(candleTimeStamp.substring(5, 7)
					.toString());
			int hour = Integer.parseInt(candleTimeStamp.substring(7, 9)
					.toString());
			int minute = Integer.parseInt(candleTimeStamp.substring(9, 11)
					.toString());
			int second = Integer.parseInt(candleTimeStamp.substring(11, 13)
					.toString());

			// This Date constructor takes years since 1900 and a 0-based month.
			date = new Date(year - 1900, month - 1, day);
			date.setHours(hour);
			date.setMinutes(minute);
			date.setSeconds(second);
			System.out.println(" DATE " + date);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return date;
	}
}
