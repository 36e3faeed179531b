/*
 * Trains a WeeklySeasonalModel by sorting observations into bucketed day profiles, either one for
 * weekdays and one for weekend days or a single one for all days. Each profile is turned into a
 * DailySeasonalModel through the abstract buildDailySeasonalModel. Each resulting day model is
 * shared by every day of its group in the final weekly model, which uses the timezone taken from
 * the parameters.
 */
package com.ibm.research.time_series.ml.analytics.transform.season.model;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.time.TimeConstants;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonTransformTrainerParameters;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonalModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;
import com.ibm.research.time_series.ml.analytics.transform.season.sliding_window.BucketedObservationProfile;
import com.ibm.research.time_series.ml.analytics.transform.season.sliding_window.DayProfileMatcher;
import com.ibm.research.time_series.ml.data.iterable.MissingDataFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class WeeklySeasonalModelTrainer implements SeasonalModelTrainer {

    protected final String tz;
    protected final long bucketSize;
    /**
     * Protected and not final, so subclasses can switch to a single profile for all days before
     * train runs.
     */
    protected boolean useSeparateProfilesForWeekdaysAndWeekends = true;
 
    public WeeklySeasonalModelTrainer(final SeasonTransformTrainerParameters params, final long bucketSize) {
        if(params == null) {
            throw new NullPointerException("The parameters cannot be null");
        }
        
        // Only the timezone ID is kept, and the same ID drives both the day matchers and the built
        // model.
        this.tz = params.getSystemTimeZone().getID();
        this.bucketSize = bucketSize;
    }
    
    @Override
    public final WeeklySeasonalModel train(final Iterable<Observation<Double>> series) {
        final Map<Set<Integer>, BucketedObservationProfile> profilesByDays;
        if(useSeparateProfilesForWeekdaysAndWeekends) {
            profilesByDays = new HashMap<>(2);
            final Set<Integer> keyForDays = TimeConstants.WEEKDAYS;
            profilesByDays.put(keyForDays, new BucketedObservationProfile(new DayProfileMatcher(this.tz, keyForDays, this.bucketSize)));
            final Set<Integer> keyForWeekenddays = TimeConstants.WEEKENDDAYS;
            profilesByDays.put(keyForWeekenddays, new BucketedObservationProfile(new DayProfileMatcher(this.tz, keyForWeekenddays, this.bucketSize)));
        } else {
            profilesByDays = new HashMap<>(1);
            final Set<Integer> keyForDays = TimeConstants.ALLDAYS;
            profilesByDays.put(keyForDays, new BucketedObservationProfile(new DayProfileMatcher(this.tz, keyForDays, this.bucketSize)));
        }
        
        // Missing data is filtered first. Each remaining observation is offered to every profile,
        // and each profile was built with its own DayProfileMatcher for its group of days.
        for(final Observation<Double> observation: new MissingDataFilter(series)) {
            for (final BucketedObservationProfile profile: profilesByDays.values()) {
                profile.addObservation(observation);
            }
        }
        
        // The number of bucketSize intervals in one day, as computed by UtilsDate, is passed on to
        // each daily model.
        final int numBuckets = UtilsDate.getIntervalsInDay(this.bucketSize);
        final WeeklySeasonalModel.Builder builder = new WeeklySeasonalModel.Builder(this.tz);
        
        for(final Map.Entry<Set<Integer>, BucketedObservationProfile> profileEntry: profilesByDays.entrySet()) {
            final BucketedObservationProfile profile = profileEntry.getValue();
            // daysInProfile is the number of days in the group's key set.
            final DailySeasonalModel model = buildDailySeasonalModel(numBuckets, profileEntry.getKey().size(), profile);
            
            // A null from any group makes the whole training return null instead of a partial
            // model.
            if (model == null) {
                return null;
            }
            // set the profile for all the days this corresponds to
            for(final Integer day: profileEntry.getKey()) {
                builder.addDailySeasonalProfile(day, model);
            }
        }
        
        // build throws unless the groups together cover all seven day numbers.
        return builder.build();
    }

    /**
     * Implementations receive the bucket count per day, the number of days pooled in the profile
     * and the filled profile, and may return null to make train return null.
     */
    protected abstract DailySeasonalModel buildDailySeasonalModel(final int numBuckets, final int daysInProfile, final BucketedObservationProfile profile);
    
}
