package com.ibm.research.time_series.ml.analytics.transform.season.sliding_window;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the values of the observations that a {@link DayProfileMatcher} accepts, by intraday
 * bucket. Missing values are not kept.
 */
public final class BucketedObservationProfile {

    private final DayProfileMatcher matcher;
    private final List<List<Double>> buckets;

    public BucketedObservationProfile(final DayProfileMatcher matcher) {
        if (matcher == null) {
            throw new NullPointerException("The matcher cannot be null");
        }
        this.matcher = matcher;
        this.buckets = new ArrayList<>(matcher.getBucketCount());
        for (int i = 0; i < matcher.getBucketCount(); i++) {
            this.buckets.add(new ArrayList<>());
        }
    }

    /**
     * Adds the value of the observation to its bucket if the observation is on one of the
     * profile's days and its value is not missing.
     *
     * @param observation the observation
     * @return true if the value was added
     */
    public boolean addObservation(final Observation<Double> observation) {
        if (UtilsMath.isMissingValue(observation.getValue()) || !matcher.matches(observation.getTimeTick())) {
            return false;
        }
        buckets.get(matcher.getBucket(observation.getTimeTick())).add(observation.getValue());
        return true;
    }

    public int getBucketCount() {
        return buckets.size();
    }

    /**
     * @param bucket a zero based bucket index
     * @return the values collected in the bucket
     */
    public List<Double> getBucket(final int bucket) {
        return Collections.unmodifiableList(buckets.get(bucket));
    }
}
