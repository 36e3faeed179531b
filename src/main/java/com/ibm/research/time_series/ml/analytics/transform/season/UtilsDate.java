package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Triple;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class UtilsDate {

	public final static int MINS_IN_DAY = 1440;

	// Add some caching, because it might be the same data for a whole algorithm
	private static Map<Short, Integer> bucketCountCache = null;
	/**
	 * These fields hold the last interval, range and zone passed to getMaxBucketCounts. -1 and null mean
	 * nothing is cached yet. They are touched only inside that synchronized method.
	 */
	private static int cachedIntervalMinutes = -1;
	private static TimeRange cachedTimeRange = null;
	private static DateTimeZone cachedTimeZone = null;

	public static long determineAggregationIntervalInMs(List<Long> times) {
	    // default to 1 minute as the smallest possible interval it can determine
	    return determineAggregationIntervalInMs(times, 60000L);
    }

	/**
	 * Returns the most frequent gap between consecutive times, with ties going to the smaller gap.
	 * For example, times 0, 60000, 120000, 300000 give the gap 60000 twice and 180000 once, so the
	 * result is 60000, raised to minimumInterval if that is larger.
	 */
	public static long determineAggregationIntervalInMs(List<Long> times, long minimumInterval) {
		if (times == null || times.isEmpty()) {
			throw new NullPointerException("The data cannot be null or empty");
		} else if (times.size() < 2) {
			throw new IllegalArgumentException("List must contain at least two elements");
		}

		Map<Long, Integer> deltaCount = new HashMap<>();

		Long last = times.get(0);
		for (int j = 1; j < times.size(); j++) {
			Long delta = times.get(j) - last;
			last = times.get(j);

			// Duplicate or out-of-order times are rejected, so every counted gap is positive.
			if (delta <= 0) {
				throw new IllegalArgumentException("Times in data should always be increasing");
			}

			deltaCount.compute(delta, (k,v)->(v==null) ? 1 : v + 1);
		}

		Long maxDelta = 0L;
		int maxCount = 0;

		for (Long delta : deltaCount.keySet()) {
			if (deltaCount.get(delta) > maxCount) {
				maxDelta = delta;
				maxCount = deltaCount.get(delta);
			} else if (deltaCount.get(delta) == maxCount && delta < maxDelta) {
				maxDelta = delta;
			}
		}

		if (maxDelta == 0) {
			throw new IllegalArgumentException("Cannot determine aggregation interval");
		}

		// Check that delta divides cleanly into one hour or one day
		if (3600000L % maxDelta == 0 || 86400000L % maxDelta == 0) {
			// never go below the desired minimum
		    return Math.max(maxDelta, minimumInterval);
		} else {
		    // A gap such as 420000 ms divides neither 3600000 nor 86400000, so it ends here.
		    throw new IllegalArgumentException(maxDelta + " is not an acceptable aggregation interval");
		}
	}

	/**
	 * Divides the wall-clock millisecond of the day by the width. For example, 10:30 with a 900000
	 * ms width gives 37800000 / 900000 = 42.
	 */
	public static int getIntervalInDay(String timeZone, long timestamp, long intervalMs) {
		long msDay = getMillisecondOfDay(timeZone, timestamp);
		return (int) (msDay / intervalMs);
	}

	public static long getMillisecondOfDay(String timeZone, long timestamp) {
		// Seconds and milliseconds are truncated, so 10:30:45 counts as 10:30. Hour and minute are
		// read in the given zone.
		ZonedDateTime zdt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp),ZoneId.of(timeZone)).truncatedTo(ChronoUnit.MINUTES);
		return zdt.getHour() * 3600000L + zdt.getMinute() * 60000L;
	}
	
	/**
	 * 
	 * Returns true if the date is in a weekend using the given time zone
	 * 
	 * @param zoneId The time zone
	 * @param date The timestamp as measured in milliseconds since the epoch
	 * @return True if the date occurs on a weekend, otherwise false
	 */
	public static boolean isWeekend(String zoneId, long date) {
        int dow = getDayOfWeek(zoneId, date);
        if (dow == DayOfWeek.SUNDAY.getValue() || dow == DayOfWeek.SATURDAY.getValue()) {
            return true;
        } else {
        	return false;
        }
    }
	
	/**
	 * 
	 * Returns the day of the week that the date occurs in the given time zone
	 * 
	 * @param zoneId The time zone
	 * @param date The timestamp as measured in milliseconds since the epoch
	 * @return The day of the week where Monday is 1 and Sunday is 7
	 */
	public static int getDayOfWeek(String zoneId, long date) {
        int dow = ZonedDateTime.ofInstant(Instant.ofEpochMilli(date),ZoneId.of(zoneId)).getDayOfWeek().getValue();
        return dow;
    }
	
	/**
	 * 
	 * The number of buckets in a day given the specified 
	 * width of each bucket
	 * 
	 * @param intervalMs The number of milliseconds in each bucket
	 * @return The number of buckets that fit evenly into a day
	 */
	public static int getIntervalsInDay(long intervalMs) {
		// For example, 900000 ms gives 96, while 420000 ms does not divide 86400000 and throws.
		long dayMs = TimeUnit.DAYS.toMillis(1);
		if (dayMs % intervalMs != 0) {
			throw new IllegalArgumentException(String.format("The interval width (%d ms) does not divide evenly into one day (%d ms)", intervalMs, dayMs));
		}
		return (int) (dayMs / intervalMs);
	}

	/**
	 * Returns the maximum bucket counts (i.e. the maximum number of instances of that bucket that are possible to have in the time range).
	 * @param intervalMinutes The bucket width in minutes
	 * @param timeRange The time range
	 * @param dtz The time zone
	 * @return The maximum count per bucket, weekday buckets first, then weekend buckets
	 */
	public synchronized static Map<Short, Integer> getMaxBucketCounts(int intervalMinutes, TimeRange timeRange, DateTimeZone dtz) {
		// The cache is static and shared by all callers, which is why the method is synchronized.
		// A cache hit returns the same map instance as the previous call.
		if (timeRange.equals(cachedTimeRange) && intervalMinutes == cachedIntervalMinutes
				&& Objects.equals(dtz, cachedTimeZone)) {
			return bucketCountCache;
		}

		// Keys 0 to intervalsInDay-1 are weekday buckets, and intervalsInDay to 2*intervalsInDay-1
		// are weekend buckets. This is the same numbering timeToBucket produces.
		short intervalsInDay = (short) (MINS_IN_DAY / intervalMinutes);
		long timeRangeLengthMilis = timeRange.getSpan();
		// The span is extended by one interval before dividing by 604800000 ms, so the last bucket
		// counts. For example, a 15-minute width over a span of 13 days 23:45 gives exactly 14
		// days, which is 2 full weeks.
		bucketCountCache = new HashMap<>(intervalsInDay * 2); // the two is for weekend and week day
		// Get the number of full weeks the time range spans, rounded down
		int timeRangeLengthWeeks = (int)(1.0 * (timeRangeLengthMilis + intervalMinutes * 60000L) / 604800000L);
		
		// initializing all max counts to the number of weeks in the range times the number of
		// (weekdays/weekenddays) in a week.
		for (short i = 0; i < intervalsInDay; i++) {
			// Each full week holds every bucket five times on weekdays and twice on weekend days.
			bucketCountCache.put(i, timeRangeLengthWeeks * 5);	//weekdays
		}
		for (short i = intervalsInDay; i < intervalsInDay * 2; i++) {
			bucketCountCache.put(i, timeRangeLengthWeeks * 2);	//weekend days
		}

		// At this point, the number of times each bucket occurs has been counted into the bucketCounts structure
		// for the full weeks in TimeRange, now count them in the partial weeks
		long fragmentTimestamp = timeRange.getStartTimestamp() + timeRangeLengthWeeks * 604800000L;
		long endToTimeStamp = timeRange.getEndTimestamp();

		// The full weeks already reach past the end, so no partial week is left to walk.
		if (fragmentTimestamp > endToTimeStamp) {
			// there are no fractional intervals
			cachedIntervalMinutes = intervalMinutes;
			cachedTimeRange = timeRange;
			cachedTimeZone = dtz;
			return bucketCountCache;
		}

		// The remainder is walked one interval at a time up to and including the end, adding one
		// to each bucket it lands on in the given zone.
		MutableDateTime dt = new MutableDateTime(fragmentTimestamp, dtz);

		//using the MutableDateTime as it provides an easy access to the time field
		while (dt.getMillis() <= endToTimeStamp) {
			short boundedTime = (short) (dt.getMinuteOfDay() / intervalMinutes);
			// Joda numbers Monday 1 through Sunday 7, so days 6 and 7 shift into the weekend half.
			if (dt.getDayOfWeek() > 5) boundedTime += intervalsInDay;
			bucketCountCache.put(boundedTime, bucketCountCache.get(boundedTime) + 1);
			dt.addMinutes(intervalMinutes);
		}
		cachedIntervalMinutes = intervalMinutes;
		cachedTimeRange = timeRange;
		cachedTimeZone = dtz;

		return bucketCountCache;
	}

	/**
	 * For example, Saturday 00:30 with a 15-minute width is minute 30, which is bucket 2; adding
	 * 96 gives 98.
	 */
	public static Short timeToBucket(long timestamp, int intervalMinutes, DateTimeZone dtz) {
		DateTime dt = new DateTime(timestamp, dtz);
		int minuteOfDay = dt.getMinuteOfDay();
		short intervalsInDay = (short) (MINS_IN_DAY / intervalMinutes);
		short boundedTime = (short) (minuteOfDay/intervalMinutes);
		if (dt.getDayOfWeek() > 5) boundedTime += intervalsInDay;
		return boundedTime;
	}

		/**
		 * Checks whether the input time series has enough data to run
		 * @param cleanData The data
		 * @param timeRange The range of the data
		 * @param intervalMinutes The sampling interval in minutes
		 * @param totalRequirement The minimum fraction of the data range that should be observed.
		 * @param weekdayRequirement The minimum fraction of the weekday buckets that should be observed.
		 * @param weekendRequirement The minimum fraction of the weekend buckets that should be observed.
		 * @param dtz The time zone
		 * @return  A triple. The first element is whether the time series has enough data overall,
		 * the second element is whether it has enough weekday data 
		 * and the third element is whether it has enough weekend data.
		 */
		public static Triple<Boolean, Boolean, Boolean> getDAInfo(Iterable<Observation<Double>> cleanData, TimeRange timeRange,
				int intervalMinutes, float totalRequirement, float weekdayRequirement, float weekendRequirement, DateTimeZone dtz) {
			Map<Short, Integer> maxBucketCounts = getMaxBucketCounts(intervalMinutes, timeRange, dtz);
			int intervalsInDay = MINS_IN_DAY / intervalMinutes;

			int weekdayMaxBuckets = 0;
			for (short ii = 0; ii < intervalsInDay; ++ii) {
				weekdayMaxBuckets += maxBucketCounts.get(ii);
			}

			int weekendMaxBuckets = 0;
			for (short ii = (short) intervalsInDay; ii < 2 * intervalsInDay; ++ii) {
				weekendMaxBuckets += maxBucketCounts.get(ii);
			}

			int totalMaxBuckets = weekdayMaxBuckets + weekendMaxBuckets;

			int totalDataPoints = 0;
			int weekdayDataPoints = 0;
			int weekendDataPoints = 0;
			// Missing values are skipped, so only observed values count toward the ratios.
			for (Observation<Double> obs : cleanData) {
				if (UtilsMath.isMissingValue(obs.getValue())) {
					continue;
				}
				totalDataPoints += 1;
				if (isWeekday(obs.getTimeTick(), dtz)) {
					weekdayDataPoints += 1;
				} else {
					weekendDataPoints += 1;
				}
			}   

			// A ratio passes when it is at least its requirement. With zero possible buckets, the
			// division gives NaN or infinity, and Float.compare ranks both above any requirement,
			// so that check passes.
			return Triple.of(
					Float.compare((1.0f * totalDataPoints / totalMaxBuckets), totalRequirement) >= 0,
					Float.compare((1.0f * weekdayDataPoints / weekdayMaxBuckets), weekdayRequirement) >= 0,
					Float.compare((1.0f * weekendDataPoints / weekendMaxBuckets), weekendRequirement) >= 0);
		}


		/**
		 * Monday 1 through Friday 5 in Joda numbering, evaluated in the given zone.
		 */
		public final static boolean isWeekday(long epoch, DateTimeZone dtz) {
			DateTime jDateTime = new DateTime(epoch, dtz);
			if (jDateTime.getDayOfWeek() <= 5) {
				return true;
			} else {
				return false;
			}   
		}


		public static final CompositePercentile filterDataIntoCompositePercentile(
														Iterable<Observation<Double>> cleanData, DateTimeZone dtz, boolean weekday) {
			CompositePercentile iqr = new CompositePercentile();
			for (Observation<Double> obs : cleanData) {
				if (UtilsMath.isMissingValue(obs.getValue())) {
					continue;
				}
				DateTime jDateTime = new DateTime(obs.getTimeTick(), dtz);
				// Keeps weekday values when weekday is true, and Saturday and Sunday values
				// otherwise.
				if ((jDateTime.getDayOfWeek() <= 5) == weekday) {
					iqr.addObservation(obs.getValue());
				}
			}
			return iqr;
		}
}
