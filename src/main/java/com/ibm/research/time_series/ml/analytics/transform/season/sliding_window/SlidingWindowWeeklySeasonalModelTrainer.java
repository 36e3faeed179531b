package com.ibm.research.time_series.ml.analytics.transform.season.sliding_window;

import com.ibm.research.time_series.ml.analytics.transform.season.SeasonTransformTrainerParameters;
import com.ibm.research.time_series.ml.analytics.transform.season.model.DailySeasonalModel;
import com.ibm.research.time_series.ml.analytics.transform.season.model.DailySeasonalModelWithStdDevOne;
import com.ibm.research.time_series.ml.analytics.transform.season.model.WeeklySeasonalModelTrainer;

import java.util.Collection;

import org.apache.commons.math3.stat.descriptive.rank.Median;

import com.google.common.primitives.Doubles;

/**
 * Trains a weekly seasonal model whose expected value in each bucket is the median of the values in
 * a sliding window of the minimum window width centered on the bucket. A window with fewer values
 * than the minimum sample size expands until it has enough. The standard deviation is one, so the
 * seasonal transform of the model yields the residual.
 */
public final class SlidingWindowWeeklySeasonalModelTrainer extends WeeklySeasonalModelTrainer {

    private final int minimumSampleSize;
    private final int radius;

    /**
     * @param params the season parameters (minimum window width, minimum sample size, time zone)
     * @param bucketSize the bucket width in milliseconds
     * @param useSeparateProfilesForWeekdaysAndWeekends true for separate weekday and weekend
     *        profiles, false for one profile for all days
     */
    public SlidingWindowWeeklySeasonalModelTrainer(final SeasonTransformTrainerParameters params, final long bucketSize,
            final boolean useSeparateProfilesForWeekdaysAndWeekends) {
        super(params, bucketSize);
        this.useSeparateProfilesForWeekdaysAndWeekends = useSeparateProfilesForWeekdaysAndWeekends;
        this.minimumSampleSize = params.getMinimumSampleSize();
        // the window spans the minimum window width, half on each side of the bucket
        this.radius = (int) ((params.getMinimumWindowWidth() / bucketSize) / 2);
    }

    @Override
    protected DailySeasonalModel buildDailySeasonalModel(final int numBuckets, final int daysInProfile, final BucketedObservationProfile profile) {
        final double[] expected = new double[numBuckets];
        final Median median = new Median();
        for (final ExpandingObservationWindow window : UtilsWindow.asIterableExpandingObervationWindow(profile)) {
            Collection<Double> values = window.getWithin(radius);
            if (values.size() < minimumSampleSize) {
                values = window.get(minimumSampleSize);
            }
            if (values.isEmpty()) {
                // no data for this profile at all
                return null;
            }
            expected[window.getCenter()] = median.evaluate(Doubles.toArray(values));
        }
        return new DailySeasonalModelWithStdDevOne(this.tz, this.bucketSize, expected);
    }
}
