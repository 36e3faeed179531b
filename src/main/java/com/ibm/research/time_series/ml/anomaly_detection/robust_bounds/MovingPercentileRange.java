package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.google.common.primitives.Doubles;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.time.TimeConstants;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;
import com.ibm.research.time_series.ml.analytics.transform.season.sliding_window.BucketedObservationProfile;
import com.ibm.research.time_series.ml.analytics.transform.season.sliding_window.DayProfileMatcher;
import com.ibm.research.time_series.ml.analytics.transform.season.sliding_window.ExpandingObservationWindow;
import com.ibm.research.time_series.ml.analytics.transform.season.sliding_window.UtilsWindow;
import com.ibm.research.time_series.ml.data.iterable.MissingDataFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A transformation that accepts an Iterable of observations and returns a corresponding model of the weekly seasonal structure in the data. This
 * implementation uses a relatively simple moving percentile approach to determine the distribution of data.
 */
public final class MovingPercentileRange extends PointwiseTransform<Iterable<Observation<Double>>, WeeklySeasonalDispersionModel> {

	private static final long serialVersionUID = -2918213162780120246L;

	private static final Logger logger = LogManager.getLogger(MovingPercentileRange.class);

	private final String tz;

	private final long interval;

	/**
	 * Per-bucket minimum sample: the larger of the configured size and minimumWindowWidth /
	 * interval, e.g. a one-hour width at a five-minute interval gives 12.
	 */
	private final int minimumSampleSize;

	/**
	 * Whole weeks in the seasonal training window; integer division truncates, so a window shorter
	 * than one week gives 0.
	 */
	private final int trainingWindowSize;

	/**
	 * Defaults to true; only the three-argument constructor and clone change it, which is why the
	 * field is not final.
	 */
	private boolean useSeparateProfilesForWeekdaysAndWeekends = true;

	/**
	 * Creates a new transform that uses a minimum sample size requires for bucketing observations and a training window size
	 */
	public MovingPercentileRange(final RobustBoundsModelTrainerParameters params, final long interval) {
		// 604800000 is the number of milliseconds in a week
		this(params.getSystemTimeZone().getID(), interval, Math.max(params.getMinimumSampleSize(),
				((int) (params.getMinimumWindowWidth() / interval))), (int) (params.getSeasonalTrainingWindowSize() / 604800000L));
	}

	/**
	 * Creates a new transform that uses a minimum sample size requires for bucketing observations and a training window size. Also provides a flag to
	 * indicate whether to use separate training for weekdays/weekends or whether to simply use a single model.
	 */
	public MovingPercentileRange(final RobustBoundsModelTrainerParameters params, final long interval, final boolean useSeparateProfilesForWeekdaysAndWeekends) {
		// The delegating call must come first, so the flag can only be assigned after it.
		this(params,interval);
		this.useSeparateProfilesForWeekdaysAndWeekends = useSeparateProfilesForWeekdaysAndWeekends;
	}

	private MovingPercentileRange(final String tz, final long interval, final int minimumSampleSize, final int trainingWindowSize) {
		this.tz = tz;
		this.interval = interval;
		this.minimumSampleSize = minimumSampleSize;
		this.trainingWindowSize = trainingWindowSize;
	}

	@Override
	public final WeeklySeasonalDispersionModel transform(final Iterable<Observation<Double>> timeSeries) {

		// Keys are the day sets each profile covers; every day in a key later shares that
		// profile's daily model.
		final Map<Set<Integer>, BucketedObservationProfile> matchers;
		if (useSeparateProfilesForWeekdaysAndWeekends) {
			matchers = new HashMap<Set<Integer>, BucketedObservationProfile>(2);
			// Create a profiler for the weekdays and the weekends
			matchers.put(TimeConstants.WEEKDAYS, new BucketedObservationProfile(new DayProfileMatcher(tz, TimeConstants.WEEKDAYS, interval)));
			matchers.put(TimeConstants.WEEKENDDAYS, new BucketedObservationProfile(new DayProfileMatcher(tz, TimeConstants.WEEKENDDAYS, interval)));
		} else {
			matchers = new HashMap<Set<Integer>, BucketedObservationProfile>(1);
			// Create a profiler for all days
			matchers.put(TimeConstants.ALLDAYS, new BucketedObservationProfile(new DayProfileMatcher(tz, TimeConstants.ALLDAYS, interval)));
		}

		// Every profile is offered every filtered observation; which ones it keeps is decided by
		// its DayProfileMatcher.
		for (final Observation<Double> observation : new MissingDataFilter(timeSeries)) {
			// We add the observation to all of the day summarizers
			for (final BucketedObservationProfile m : matchers.values()) {
				m.addObservation(observation);
			}
		}

		// Determine the number of intervals in a day
		final int intervalsPerDay = UtilsDate.getIntervalsInDay(interval);
		final WeeklySeasonalDispersionModel.Builder builder = new WeeklySeasonalDispersionModel.Builder(tz);
		for (final Map.Entry<Set<Integer>, BucketedObservationProfile> e : matchers.entrySet()) {

			final DailySeasonalDispersionModel m;
			try {
				m = this.
						buildDailyModel(intervalsPerDay, e.getKey().size(), e.getValue());
			} catch (final IllegalArgumentException exp) {
				// a daily seasonal dispersion model could not be created from the input data, so this whole model cannot be built
				logger.debug("A daily seasonal dispersion model has not been successfully built");
				// One failed day set discards the whole weekly model, so callers must handle a
				// null result.
				return null;
			}
			// The same daily model instance is registered for every day in the set, e.g. the
			// weekday model for all five weekdays.
			for (final int i : e.getKey()) {
				builder.addDailySeasonalProfile(i, m);
			}
		}

		return builder.build();
	}

	/**
	 * Produces one entry per expanding window of the profile, in window order, so list positions
	 * line up across all five lists.
	 */
	private final DailySeasonalDispersionModel buildDailyModel(final int intervalsPerDay, final int numberDays, final BucketedObservationProfile profile) {
		final List<Double> medianValues = new ArrayList<Double>(intervalsPerDay);
		final List<Double> q25Values = new ArrayList<Double>(intervalsPerDay);
		final List<Double> q75Values = new ArrayList<Double>(intervalsPerDay);
		final List<Double> minValues = new ArrayList<Double>(intervalsPerDay);
		final List<Double> maxValues = new ArrayList<Double>(intervalsPerDay);
		// Sample sizes scale with the days covered and the weeks trained, e.g. 12 per bucket, 5
		// weekdays, 4 weeks gives 240; with 288 intervals per day, expectedSample is 288 * 5 * 4 =
		// 5760.
		final int minimumSample = this.minimumSampleSize * numberDays * this.trainingWindowSize;
		final int expectedSample = intervalsPerDay * numberDays * this.trainingWindowSize;

		for (final ExpandingObservationWindow c : UtilsWindow.asIterableExpandingObervationWindow(profile)) {
			// If we have no values for this interval severl values are set to NaN
			final Collection<Double> shortTerm = c.get(minimumSample);
			if (shortTerm.isEmpty()) {
				medianValues.add(Double.NaN);
				q25Values.add(Double.NaN);
				q75Values.add(Double.NaN);
				minValues.add(Double.NaN);
				maxValues.add(Double.NaN);
			} else {
				// If we have qualifying values then we consider both data portions (data within min / expected) and which distribution has a larger range
				final Triple<Double, Double, Double> s = computePercentileTriple(shortTerm);
				final Pair<Double, Double> actualShortTermRange = UtilsMath.unsafeGetMinMax(shortTerm);

				final Collection<Double> longTerm = c.get(expectedSample);
				final Triple<Double, Double, Double> l = computePercentileTriple(longTerm);
				final Pair<Double, Double> actualLongTermRange = UtilsMath.unsafeGetMinMax(longTerm);

				final double shortTermRange = s.getRight() - s.getLeft();
				final double longTermRange = l.getRight() - l.getLeft();
				// The wider 10th-to-90th percentile spread wins; on a tie the long-term sample is
				// used.
				final boolean useShortTerm = Double.compare(shortTermRange, longTermRange) > 0;

				final Triple<Double, Double, Double> t = useShortTerm ? s : l;
				medianValues.add(t.getMiddle());
				q25Values.add(t.getLeft());
				q75Values.add(t.getRight());

				// Min and max come from the same sample as the chosen percentiles so the two stay
				// consistent.
				final Pair<Double, Double> actualRange = useShortTerm ? actualShortTermRange : actualLongTermRange;
				minValues.add(actualRange.getLeft());
				maxValues.add(actualRange.getRight());
			}
		}

		return new DailySeasonalDispersionModel(tz, interval, medianValues, q25Values, q75Values, minValues, maxValues);
	}

	/**
	 * Returns (10th, 50th, 90th) percentiles as (left, middle, right); callers treat left and
	 * right as the robust range.
	 */
	private static final Triple<Double, Double, Double> computePercentileTriple(final Collection<Double> data) {

		final Percentile p = new Percentile();
		p.setData(Doubles.toArray(data));

		// The middle value is the median value of the data in the range
		final double middle = p.evaluate(50d);

		// The left value is the 10th percentile of the data
		final double q25 = p.evaluate(10d);

		// The right value is the 90th percentile of the data
		final double q75 = p.evaluate(90d);

		return Triple.of(q25, middle, q75);
	}

	@Override
	public final PointwiseTransform<Iterable<Observation<Double>>, WeeklySeasonalDispersionModel> clone() {
		final MovingPercentileRange copy = new MovingPercentileRange(tz, interval, minimumSampleSize, trainingWindowSize);
		copy.useSeparateProfilesForWeekdaysAndWeekends = this.useSeparateProfilesForWeekdaysAndWeekends;
		return copy;
	}
}
