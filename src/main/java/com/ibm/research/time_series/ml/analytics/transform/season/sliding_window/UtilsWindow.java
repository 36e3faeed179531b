package com.ibm.research.time_series.ml.analytics.transform.season.sliding_window;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for windows over bucketed profiles.
 */
public final class UtilsWindow {

    private UtilsWindow() {}

    /**
     * @param profile a bucketed profile
     * @return one expanding window per bucket of the profile, in bucket order
     */
    public static final Iterable<ExpandingObservationWindow> asIterableExpandingObervationWindow(final BucketedObservationProfile profile) {
        final List<ExpandingObservationWindow> windows = new ArrayList<>(profile.getBucketCount());
        for (int i = 0; i < profile.getBucketCount(); i++) {
            windows.add(new ExpandingObservationWindow(profile, i));
        }
        return windows;
    }
}
