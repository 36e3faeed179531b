/*
 * Maps a timestamp to one of seven per-day models in a fixed timezone, and answers expected value
 * and standard deviation by delegating to the model for that day. Instances are made only through
 * Builder, which checks the timezone and requires a model for every day number from DayOfWeek.
 * combine merges two models day by day through a new Builder. Serialization goes through
 * SerializationProxy, whose readResolve reruns the same Builder checks, so a deserialized model
 * meets the same rules as a built one.
 */
package com.ibm.research.time_series.ml.analytics.transform.season.model;

import com.google.common.collect.Sets;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Implementation of a week seasonal model
 */
public final class WeeklySeasonalModel implements SeasonalModel {
    
    private static final long serialVersionUID = -6333581294484866826L;

    /**
     * Timezone identifier passed to UtilsDate when choosing the day for a timestamp; combine and
     * equals compare it as a plain string.
     */
    final String tz;
    /**
     * Keyed by DayOfWeek value, 1 for Monday through 7 for Sunday, and after build it holds an
     * entry for each of the seven keys. Several keys may point to the same model instance.
     */
    final Map<Integer, DailySeasonalModel> profileMap;

    /**
     * Utility function that combines two {@link WeeklySeasonalModel}s with the same timezone.
     * @param a An instance of {@link WeeklySeasonalModel}
     * @param b Another instance of {@link WeeklySeasonalModel} with the same timezone as {@code a}
     * @return A new instance of {@link WeeklySeasonalModel} derived from {@code a} and {@code b}
     */
    public static final WeeklySeasonalModel combine(final WeeklySeasonalModel a, final WeeklySeasonalModel b) {
        // The identifiers are compared as strings, so two different IDs for the same zone still
        // count as a mismatch here.
        if(!a.tz.equals(b.tz)) {
            throw new IllegalArgumentException("The time zones of the models do not match");
        }
        
        final Builder builder = new Builder(a.tz);
        // For each day the two day models are merged only when both are
        // DailySeasonalModelWithStdDevOne. Any other pair throws, so one unsupported day aborts
        // the whole combine and no partial model is returned.
        for(final Integer day: Builder.validDays) {
            final DailySeasonalModel aProfile = a.profileMap.get(day);
            final DailySeasonalModel bProfile = b.profileMap.get(day);
            // aProfile is kept in profile so the error message below can name its type.
            DailySeasonalModel profile = aProfile;
            if(aProfile instanceof DailySeasonalModelWithStdDevOne && bProfile instanceof DailySeasonalModelWithStdDevOne) {
                profile = DailySeasonalModelWithStdDevOne.combine((DailySeasonalModelWithStdDevOne) aProfile, (DailySeasonalModelWithStdDevOne) bProfile);
            } else {
                throw new UnsupportedOperationException(String.format("Combination of daily seasonal models of types %s and %s not supported", profile.getClass().getSimpleName(), bProfile.getClass().getSimpleName()));
            }
            builder.addDailySeasonalProfile(day, profile);
        }
        
        return builder.build();
    }
    
    /**
     * A simple builder for an instance of {@link WeeklySeasonalModel}
     */
    public static final class Builder {
        /**
         * The allowed day keys, the values 1 to 7 from DayOfWeek; build also compares the filled
         * keys against this set.
         */
        static final Set<Integer> validDays = new HashSet<>(Arrays.asList(DayOfWeek.MONDAY.getValue(),
                                                                          DayOfWeek.TUESDAY.getValue(),
                                                                          DayOfWeek.WEDNESDAY.getValue(),
                                                                          DayOfWeek.THURSDAY.getValue(),
                                                                          DayOfWeek.FRIDAY.getValue(),
                                                                          DayOfWeek.SATURDAY.getValue(),
                                                                          DayOfWeek.SUNDAY.getValue()));
        /**
         * TreeMap keeps the days in ascending order, so toString lists Monday first. This map is
         * handed to the model itself rather than copied, so later calls on this builder after
         * build still change that model.
         */
        final Map<Integer, DailySeasonalModel> profiles = new TreeMap<>();
        final String timeZone;
        
        /**
         * Creates a new {@link Builder}.
         * @param timeZone A timezone identifier as per {@link java.util.TimeZone#getID()}
         */
        public Builder(final String timeZone) {
            if(timeZone == null || timeZone.isEmpty()) {
                throw new IllegalArgumentException("The timezone cannot be null or empty");
            }
            this.timeZone = timeZone;
        }
        
        /**
         * Set the {@link DailySeasonalModel} for a given day.
         * @param day An integer indicating the day of the week as per {@link java.time.DayOfWeek#getValue()}
         * @param profile A {@link DailySeasonalModel}
         * @return A reference to {@code this}
         */
        public final Builder addDailySeasonalProfile(final int day, final DailySeasonalModel profile) {
            if(profile == null) {
                throw new NullPointerException("The profile cannot be null");
            } else if(!validDays.contains(day)) {
                throw new IllegalArgumentException(String.format("Expected day to be in range %s, but got %d", validDays, day));
            }
            
            // Adding the same day twice keeps the last profile.
            profiles.put(day, profile);
            return this;
        }

        /**
         * Builds a new instance of {@link WeeklySeasonalModel}
         * @return A new instance of {@link WeeklySeasonalModel}
         */
        public final WeeklySeasonalModel build() {
            // addDailySeasonalProfile admits only valid days, so equal key sets mean all seven
            // days are set. For example, after adding only days 1 to 5 the message names days 6
            // and 7.
            if(!profiles.keySet().equals(validDays)) {
                throw new IllegalStateException(String.format("Cannot build model without specifying profiles for days %s", Sets.difference(validDays, profiles.keySet())));
            }
            
            return new WeeklySeasonalModel(this);
        }
        
    }
    
    /**
     * Private so the checks in Builder.build cannot be skipped; readResolve also creates instances
     * only through the builder.
     */
    private WeeklySeasonalModel(final Builder builder) {
        this.profileMap = builder.profiles;
        this.tz = builder.timeZone;
    }

    @Override
    public final synchronized Double getExpectedValue(final long timestamp) {
        // Both public accessors lock the instance and use the same day lookup, so the mean and the
        // deviation for one timestamp come from the same day model.
        final DailySeasonalModel profile = getProfileAt(timestamp);
        return profile.getExpectedValue(timestamp);
    }

    @Override
    public final synchronized Double getStandardDeviation(final long timestamp) {
        final DailySeasonalModel profile = getProfileAt(timestamp);
        return profile.getStandardDeviation(timestamp);
    }

    private DailySeasonalModel getProfileAt(final long timestamp) {
        // UtilsDate gives the day number for this timestamp in tz, and that number is used
        // directly as the key into profileMap.
        final int day = UtilsDate.getDayOfWeek(this.tz, timestamp);
        return this.profileMap.get(day);
    }
    
    @Override
    public final boolean equals(final Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof WeeklySeasonalModel)) {
            return false;
        }
        
        final WeeklySeasonalModel tmp = (WeeklySeasonalModel) o;
        // Equality needs the same timezone string and equal day maps, which in turn rely on equals
        // of the DailySeasonalModel values. hashCode uses the same two fields.
        return new EqualsBuilder()
                .append(this.profileMap, tmp.profileMap)
                .append(this.tz, tmp.tz)
                .build();
    }

    @Override
    public final int hashCode() {
        return new HashCodeBuilder()
                .append(this.profileMap)
                .append(this.tz)
                .build();
    }
    
    @Override
    public final String toString() {
        return String.format("%s[tz=%s, profiles=%s]", WeeklySeasonalModel.class.getSimpleName(), this.tz, this.profileMap);
    }
    
    /**
     * The stream carries a SerializationProxy in place of this object.
     */
    private Object writeReplace() {
        return new SerializationProxy(this);
    }

    /**
     * Rejects a stream that holds this class's own form instead of the proxy, so every instance
     * read back goes through readResolve.
     */
    private void readObject(final ObjectInputStream stream) throws InvalidObjectException {
        throw new InvalidObjectException("Use of a proxy is required");
    }
    
    /*
     * Custom serialization proxy that provides additional constraints on the deserialization of instances of this class.
     */
    static final class SerializationProxy implements Serializable {
        
        private static final long serialVersionUID = 301372225207537556L;

        /**
         * Holds the model's map and timezone as they stand when written; no checks run until
         * readResolve.
         */
        private final Map<Integer, DailySeasonalModel> profileMap;
        private final String tz;
        
        SerializationProxy(final WeeklySeasonalModel model) {
            this.profileMap = model.profileMap;
            this.tz = model.tz;
        }
        
        @SuppressWarnings("unused")
        private Object readResolve() {
            // Rebuilding through Builder repeats its checks. A null or empty timezone, an
            // out-of-range day, a null profile or a missing day makes the read fail with the
            // builder's exception.
            final Builder builder = new Builder(tz);
            for(final Map.Entry<Integer, DailySeasonalModel> entry: profileMap.entrySet()) {
                builder.addDailySeasonalProfile(entry.getKey(), entry.getValue());
            }
            
            return builder.build();
        }
    }
    
}
