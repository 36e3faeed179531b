package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.google.common.collect.Sets;

import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Compute the weekly seasonal profile model for a monitor
 * 
 */
public class WeeklySeasonalDispersionModel implements SeasonalDispersionModel {

	private static final long serialVersionUID = -2758059745403941587L;

	private final String tz;
	private final Map<Integer, DailySeasonalDispersionModel> profileMap;

	private WeeklySeasonalDispersionModel(Builder builder) {
		// The builder's profiles are copied, so profiles added to the builder after
		// build() do not show up in this model.
		this.profileMap = new HashMap<>(builder.profiles);
		this.tz = builder.timeZone;
	}

	/**
	 * The day is worked out in the model's own time zone. The lookup only finds a profile when
	 * UtilsDate.getDayOfWeek returns a value from 1 to 7, which are the keys build() requires.
	 */
	private DailySeasonalDispersionModel getProfileForTime(long time) {
		int dayOfWeek = UtilsDate.getDayOfWeek(tz, time);
		return profileMap.get(dayOfWeek);
	}

	@Override
	public Double getExpectedValue(long time) {
		DailySeasonalDispersionModel profile = getProfileForTime(time);
		return profile.getExpectedValue(time);
	}

	@Override
	public Pair<Double, Double> getRange(long time) {
		DailySeasonalDispersionModel profile = getProfileForTime(time);
		return profile.getRange(time);
	}	
	
	@Override
	public Pair<Double, Double> getMaxRange(long time) {
		DailySeasonalDispersionModel profile = getProfileForTime(time);
		return profile.getMaxRange(time);
	}
	
	/**
	 * Weekly Profile builder
	 *
	 */
	public final static class Builder {

		/**
		 * These are the DayOfWeek numbers 1 (Monday) to 7 (Sunday). They are the only keys a
		 * profile may be stored under.
		 */
		private final static Set<Integer> DAYS_OF_WEEK = new HashSet<>(Arrays.asList(
				DayOfWeek.MONDAY.getValue(),
				DayOfWeek.TUESDAY.getValue(),
				DayOfWeek.WEDNESDAY.getValue(),
				DayOfWeek.THURSDAY.getValue(),
				DayOfWeek.FRIDAY.getValue(),
				DayOfWeek.SATURDAY.getValue(),
				DayOfWeek.SUNDAY.getValue()));
		final Map<Integer, DailySeasonalDispersionModel> profiles;
		final String timeZone;
		
		public Builder(String timeZone) {
			this.profiles = new HashMap<>();
			if ((timeZone == null) || timeZone.isEmpty()) {
				throw new IllegalArgumentException("The timezone cannot be null or empty");
			}
			this.timeZone = timeZone;
		}
		
		/**
		 * Add a daily profile to the model
		 * 
		 * @param day day of week, as in {@link DayOfWeek#getValue()}
		 * @param profile the daily profile for that day
		 * @return Builder
		 */
		public final Builder addDailySeasonalProfile(int day, DailySeasonalDispersionModel profile) {
			if (profile == null) {
				throw new NullPointerException("The profile cannot be null");
			}
			if (!DAYS_OF_WEEK.contains(day)) {
				throw new IllegalArgumentException(String.format("Expected day to be in range %s, but got %d", DAYS_OF_WEEK, day));
			}

			// Adding the same day again replaces the earlier profile.
			this.profiles.put(day, profile);

			return this;
		}
		
		/**
		 * Build the weekly profile. It will throw an exception if
		 * some daily model is missing
		 * 
		 * @return WeeklySeasonalDispersionModel
		 */
		public final WeeklySeasonalDispersionModel build() {
			// addDailySeasonalProfile rejects any other key, so this check fails only when some
			// days are missing. The message lists exactly those days.
			if (!this.profiles.keySet().equals(DAYS_OF_WEEK)) {
				throw new IllegalStateException(String.format("Cannot build model without specifying profiles for days %s",
						Sets.difference(DAYS_OF_WEEK, this.profiles.keySet())));
			}
			return new WeeklySeasonalDispersionModel(this);
		}
	}
	
}
