package com.ibm.research.time_series.ml.analytics.transform.season.sliding_window;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A window of a {@link BucketedObservationProfile} centered on one bucket, that expands to the
 * neighbouring buckets (wrapping around the day) until it holds enough values.
 */
public final class ExpandingObservationWindow {

    private final BucketedObservationProfile profile;
    private final int center;

    public ExpandingObservationWindow(final BucketedObservationProfile profile, final int center) {
        if (profile == null) {
            throw new NullPointerException("The profile cannot be null");
        }
        if (center < 0 || center >= profile.getBucketCount()) {
            throw new IllegalArgumentException(String.format("The center bucket must be in [0, %d), but got %d", profile.getBucketCount(), center));
        }
        this.profile = profile;
        this.center = center;
    }

    public int getCenter() {
        return center;
    }

    /**
     * Collects the values of the center bucket, then of the buckets at distance 1, 2, ... on both
     * sides, until at least {@code minimumCount} values are collected or the whole day is covered.
     *
     * @param minimumCount the number of values wanted
     * @return the collected values; fewer than wanted only if the whole profile holds fewer
     */
    public Collection<Double> get(final int minimumCount) {
        return expand(Integer.MAX_VALUE, minimumCount);
    }

    /**
     * @param radius the number of buckets on each side of the center
     * @return the values of the buckets within the radius of the center (wrapping around the day)
     */
    public Collection<Double> getWithin(final int radius) {
        return expand(radius, Integer.MAX_VALUE);
    }

    /**
     * The values of the center bucket, then of the buckets at distance 1, 2, ... on both sides,
     * up to distance maxDistance, until minimumCount values are collected or the whole day is covered.
     */
    private Collection<Double> expand(final int maxDistance, final int minimumCount) {
        final int n = profile.getBucketCount();
        final Collection<Double> values = new ArrayList<>(profile.getBucket(center));
        for (int distance = 1; distance <= maxDistance && values.size() < minimumCount && 2 * distance - 1 < n; distance++) {
            final int right = (center + distance) % n;
            final int left = ((center - distance) % n + n) % n;
            values.addAll(profile.getBucket(right));
            if (left != right) {
                values.addAll(profile.getBucket(left));
            }
        }
        return values;
    }
}
