package com.ibm.research.time_series.ml.analytics.math;

import com.google.common.collect.Iterables;
import com.google.common.primitives.Doubles;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.util.SpectrumAnalyzer;
import com.ibm.research.time_series.ml.analytics.math.cluster.CentroidClusterWrapper;
import com.ibm.research.time_series.ml.analytics.math.cluster.CentroidClusterWrapperComparator;
import com.ibm.research.time_series.ml.analytics.transform.ma.CenteredMovingAverageTransform;
import com.ibm.research.time_series.ml.analytics.util.History;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.DoublePoint;
import org.apache.commons.math3.ml.clustering.KMeansPlusPlusClusterer;
import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.apache.commons.math3.random.EmpiricalDistribution;
import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.stat.Frequency;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * A library containing some helper methods regarding basic mathematical
 * operations and functions (e.g. mean, median, etc.)
 *
 */
public final class UtilsMath {

  /**
   * Holds only static helpers and is never instantiated. Across the class, NaN and -1e9 count as
   * missing values, and most aggregations skip them.
   */
  private UtilsMath() {}

  /**
   * Checks whether a given value lies in a specified range. The check is performed inclusively
   * at the range limits, i.e. if {@code value} is equal to either of the range limits
   * the function returns {@code true}.
   *
   * @param value The value to be tested.
   * @param rangeMin The range lower limit.
   * @param rangeMax The range upper limit.
   * @return If value is within the allowed range the returned value is true, otherwise it is false.
   */
  public static final boolean inRange(final double value, final double rangeMin,
      final double rangeMax) {

    // Double.compare orders -0.0 below 0.0 and NaN above every number. A NaN value is therefore
    // out of range, and -0.0 lies outside a range that starts at 0.0.
    if (Double.compare(value, rangeMin) >= 0 && Double.compare(value, rangeMax) <= 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Check whether two double values have the same value within the default threshold.
   *
   * @param value1 The first value.
   * @param value2 The second value.
   * @return true if they are equal, false otherwise.
   */
  public static boolean areEqual(final double value1, final double value2) {
    // The tolerance is absolute, not relative. Near 1e9, adjacent doubles are about 1.2e-7 apart,
    // so only exact matches pass there.
    return areEqual(value1, value2, 1e-12);
  }

  /**
   * Check whether two double values have the same value within the specified threshold.
   *
   * @param value1 The first value.
   * @param value2 The second value.
   * @param tolerance The specified threshold.
   * @return true if they are equal, false otherwise.
   */
  public static boolean areEqual(final double value1, final double value2, final double tolerance) {

    // NaN on either side never compares equal. Two equal infinities differ by NaN, so they are not
    // equal either.
    if (Math.abs(value2 - value1) <= tolerance) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Check whether two float values have the same value within the default threshold.
   *
   * @param value1 The first value.
   * @param value2 The second value.
   * @return true if they are equal, false otherwise.
   */
  public static boolean areEqual(final float value1, final float value2) {
    // Compared in double precision
    return areEqual(value1, value2, 1e-12);
  }

  /**
   * Check whether two float values have the same value within the specified threshold.
   *
   * @param value1 The first value.
   * @param value2 The second value.
   * @param tolerance The specified threshold.
   * @return true if they are equal, false otherwise.
   */
  public static boolean areEqual(final float value1, final float value2, final float tolerance) {

    // The difference is taken in float, unlike the two-argument float overload, which widens to
    // double.
    if (Math.abs(value2 - value1) <= tolerance) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Checks whether two (perhaps one-dimensional) arrays are equal. The method used
   * takes into account that for (float) numerical values, only equal within a
   * given absolute tolerance the values are examined.
   *
   * @param values1 The first (perhaps) one-dimensional array of values.
   * @param values2 The second (perhaps) one-dimensional array of values.
   * @return true is arrays have the same number of values with all values equal within
   *         the allowed absolute tolerance, else returns false
   */
  public static boolean areEqual(final float[] values1, final float[] values2) {
    // 1e-12f is far below float spacing near 1.0 (about 1.2e-7), so away from zero this amounts to
    // exact equality.
    return areEqual(values1, values2, 1e-12f);
  }

  /**
   * Checks whether two (perhaps one-dimensional) arrays are equal. The method used
   * takes into account that for (float) numerical values, only equal within a
   * given absolute tolerance, the values are examined.
   *
   * @param values1 The first (perhaps) one-dimensional array of values.
   * @param values2 The second (perhaps) one-dimensional array of values.
   * @param tolerance value relative to the acceptable value offset.
   * @return true is arrays have the same number of values with all values equal within
   *         the allowed absolute tolerance, else returns false
   */
  public static boolean areEqual(final float[] values1, final float[] values2,
      final float tolerance) {

    // Arrays of different lengths are never equal.
    if (values1.length != values2.length) {
      return false;
    }

    for (int i = 0; i < values1.length; i++) {
      if (!areEqual(values1[i], values2[i], tolerance)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Checks whether two (perhaps two-dimensional) arrays are equal. The method used
   * takes into account that for (float) numerical values, only equal within a
   * given tolerance is examined.
   *
   * @param values1 The first (perhaps) two-dimensional array of values.
   * @param values2 The second (perhaps) two-dimensional array of values.
   * @return boolean value true is arrays have the same number of values with all values equal within, false otherwise.
   */
  public static boolean areEqual(final float[][] values1, final float[][] values2) {

    final float tolerance = 1e-12f;

    if (values1.length != values2.length) {
      return false;
    }

    for (int i = 0, length = values1.length; i < length; i++) {

      // Rows may differ in length between rows, but each pair of matching rows must have the same
      // length.
      if (values1[i].length != values2[i].length) {
        return false;
      }

      for (int j = 0, length2 = values1[i].length; j < length2; j++) {
        if (!areEqual(values1[i][j], values2[i][j], tolerance)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Utility method to determine whether a Double object value is invalid. Considered invalid
   * are values of null object, or double not-a-number values (Double.NaN) or values equal to
   * -1E9 (which according the data preparation part is used to denote missing value pressure).
   *
   * @param value The double object value to test.
   * @return True if the given value is missing, false otherwise.
   */
  public static final boolean isMissingValue(final Double value) {
    // A null reference counts as missing.
    return value == null || isMissingValue(value.doubleValue());
  }

  /**
   * Utility method to determine whether a double primitive value is invalid. A value is considered
   * valid if it is not equal to not a number (double.NaN) nor to -1E9 (which is an indicator used
   * to denote invalid values).
   *
   * @param value The value to be tested.
   * @return True if the given value is missing.
   */
  public static final boolean isMissingValue(final double value) {
    // With the 1e-12 tolerance, matching -1e9 is effectively exact at that magnitude.
    return Double.isNaN(value) || areEqual(value, -1e9);
  }

  /**
   * Utility method that checks whether a given value is negative or not.
   *
   * @param value The value to be checked.
   * @return If the given value is negative the return value is true, otherwise it is false.
   */
  public static final boolean isNegative(final double value) {
    // Under Double.compare, -0.0 counts as negative.
    return Double.compare(value, 0.0) < 0;
  }

  /**
   * Utility method that checks whether a given value is positive or not.
   *
   * @param value The value to be checked.
   * @return If the given value is positive the return value is true, otherwise it is false.
   */
  public static final boolean isPositive(final double value) {
    // Under Double.compare, NaN counts as positive and -0.0 does not.
    return Double.compare(value, 0.0) > 0;
  }

  /**
   * Utility method to compute the z-score (i.e. number of standard deviation value is standing
   * form zero of the Gaussian distribution with the specified mean and standard deviation values).
   * The computation is performed by calculating the distance of the value in question from the
   * mean measured in units of standard deviation.
   *
   * @param value The value for which we want to compute the z score.
   * @param mean The mean of the Gaussian distribution considered.
   * @param stdDev The standard deviation of the Gaussian distribution considered.
   * @return The z-score value of the value in question with respect to the Gaussian distribution
   *         defined by the given statistical parameters (mean and standard deviation).
   */
  public static final double zScore(final double value, final double mean, final double stdDev) {

    // Double.compare makes -0.0 fail this check. A NaN standard deviation passes both checks, and
    // the result is then NaN. Value 13, mean 10 and stdDev 2 give 1.5.
    if (Double.compare(stdDev, 0.0) < 0) {
      throw new IllegalArgumentException(String.format(
          "Standard deviation cannot be negative: got %f", stdDev));
    }

    if (Double.compare(stdDev, 0.0) == 0) {
      throw new IllegalArgumentException(String.format(
          "Standard deviation cannot be zero: got %f", stdDev));
    }

    return (value - mean) / stdDev;
  }

  /**
   * Utility method that finds the minimum and maximum value of a given collection.
   *
   * @param data A collection of double primitives.
   * @return A pair of the minimum and maximum value of the given collection in the first and
   *         second element of the pair respectively.
   */
  public static Pair<Double, Double> unsafeGetMinMax(final Iterable<Double> data) {

    double tmpVal;
    // Empty input returns (Double.MAX_VALUE, -Double.MAX_VALUE), so min exceeds max. Missing
    // values are not skipped: a NaN ends up as the maximum, and a null element throws on unboxing.
    double min = Double.MAX_VALUE;
    double max = -Double.MAX_VALUE;

    for (double value : data) {

      tmpVal = value;

      if (Double.compare(tmpVal, min) < 0) {
        min = tmpVal;
      }

      if (Double.compare(tmpVal, max) > 0) {
        max = tmpVal;
      }
    }

    return Pair.of(min, max);
  }

  /**
   * Utility Method that finds the maximum value of a given data set.
   *
   * @param data The data for which we want to compute the maximum value.
   * @return The maximum value of the data set. If the input container is empty or if all of
   *         the values are marked as invalid, then the return value is null.
   */
  public static Double getMaximum(final Iterable<Double> data) {

    // Stays null until the first valid value, so a null result signals empty or all-missing input.
    Double maximum = null;
    Double tmpVal;

    for (Double value : data) {

      tmpVal = value;

      if (isMissingValue(tmpVal)) {
        continue;
      }

      if (maximum == null) {
        maximum = tmpVal;
      } else if (Double.compare(tmpVal, maximum) > 0) {
        maximum = tmpVal;
      }
    }

    return maximum;
  }

  /**
   * Utility method that finds the minimum value of a given data set.
   *
   * @param data The data for which we want to compute the minimum value.
   * @return The minimum value of the data set. If the input container is empty or if all of
   *         the values are marked as invalid, then the return value is null.
   */
  public static Double getMinimum(final Iterable<Double> data) {

    Double minimum = null;
    Double tmpVal;

    for (Double value : data) {

      tmpVal = value;

      if (isMissingValue(tmpVal)) {
        continue;
      }

      if (minimum == null) {
        minimum = tmpVal;
      } else if (Double.compare(tmpVal, minimum) < 0) {
        minimum = tmpVal;
      }
    }

    return minimum;
  }

  /**
   * Utility method that computes a percentile score of a given value in the distribution defined
   * by the given data.
   *
   * @param data The data defining the distribution for which we want to compute the percentile
   *        score.
   * @param value The value for which we want to compute its percentile score with respect to data.
   * @return A percentile score of the given value. Fow this percentile score, it holds that
   *         value is equal or greater to percentile% of the given data.
   */
  public static Double getPercentile(final List<Double> data, final double value) {

    List<Double> validData = new ArrayList<Double>(data.size());

    Double tmpVal;

    for (Double elt : data) {

      tmpVal = elt;

      if (!isMissingValue(tmpVal)) {
        validData.add(tmpVal);
      }
    }

    if (validData.isEmpty()) {
      return null;
    }

    // binarySearch needs ascending order.
    Collections.sort(validData);
    final int position = Arrays.binarySearch(Doubles.toArray(validData), value);
    // A value that is not found maps to its insertion point, which is the number of valid values
    // below it. Sorted [1, 2, 3, 4] with value 2.5 gives position -3, index 2 and score 50.0. When
    // value occurs several times, binarySearch may return any of the matching positions.
    final int index = position < 0 ? -1 - position : position;

    return index * 100.0 / validData.size();
  }

  /**
   * Utility method that computes the cumulative distribution function value of a given value with
   * respect to the distribution defined by the given data.
   *
   * @param data The data defining the distribution for which we want to compute the cumulative
   *        distribution function.
   * @param value The value of interest.
   * @return The cumulative distribution function value of the given value for the distribution
   *         defined by the given data.
   */
  public static Double getCumulativeProbability(final List<Double> data, final double value) {

    List<Double> validData = new ArrayList<Double>(data.size());

    Double tmpVal;

    for (Double elt : data) {

      tmpVal = elt;

      if (!isMissingValue(tmpVal)) {
        validData.add(tmpVal);
      }
    }

    if (validData.isEmpty()) {
      return null;
    }

    // The bin count comes from the full input size, missing values included: 250 entries give 25
    // bins, and fewer than 200 give 10.
    final int numBins = Math.max(data.size() / 10, 10);
    EmpiricalDistribution ed = new EmpiricalDistribution(numBins);
    ed.load(Doubles.toArray(validData));

    double P = ed.cumulativeProbability(value);

    // If the above computation returns and NaN means that the value of interest
    // is outside the data range, then include it.
    if (Double.isNaN(P)) {
      // The reloaded distribution holds one more sample than the valid data passed in.
      validData.add(value);
      ed.load(Doubles.toArray(validData));
      P = ed.cumulativeProbability(value);
    }

    // Scaled to a percentage in [0, 100].
    return P * 100.0;
  }

  /**
   * Utility method that computes the mean value of a given data set. If the data has no
   * valid values, an exception is thrown.
   *
   * @param data The providing data set.
   * @return The mean value of the providing data.
   */
  public static double getMean(final Iterable<Double> data) {

    final Statistic.Summation rec = getSummation(data);
    final int numValidValues = rec.getCount();

    // An empty input or an all-missing input throws here instead of returning NaN.
    if (numValidValues == 0) {
      throw new IllegalArgumentException("Cannot calculate the mean: the valid value count is zero");
    }

    return rec.getValue() / numValidValues;
  }

  /**
   * Utility method that computes the number of valid elements in a given data set.
   *
   * @param data The providing data set.
   * @return The number of valid elements in the given data set.
   */
  public static int getValidCount(final Iterable<Double> data) {

    int numValidValues = 0;
    Double tmpVal;

    for (Double elt : data) {
      tmpVal = elt;
      if (!isMissingValue(tmpVal)) {
        numValidValues++;
      }
    }

    return numValidValues;
  }

  /**
   * Utility method that compute the percentage of occurrence of a given value in a data set.
   *
   * @param data The given data set.
   * @param value The target value.
   * @return The percentage (between 0-100) of occurrence of the requested value in the given
   *         container.
   */
  public static double getPercentageOfGivenValue(final Iterable<Double> data, final double value) {

    int numOfValues = 0;
    int numOfPreferredValue = 0;

    for (Double dp : data) {
      if (!isMissingValue(dp)) {
        numOfValues++;
        if (Double.compare(value, dp) == 0) {
          numOfPreferredValue++;
        }
      }
    }

    // With no valid values the result is 0.0, not NaN. Two matches among eight valid values give
    // 25.0.
    if (numOfValues > 0) {
      return 100.0 * numOfPreferredValue / numOfValues;
    } else {
      return 0.0;
    }
  }

  /**
   * Returns the percentage of valid values lower than zero in the provided container.
   *
   * @param data The tested data set.
   * @return The percentage of valid values lower than zero in the provided container.
   */
  public static double getPercentageOfNegativeValues(final Iterable<Double> data) {

    int validValueCount = 0;
    int negValueCount = 0;

    Double tmpVal;

    for (Double dp : data) {

      tmpVal = dp;

      if (!isMissingValue(tmpVal)) {
        validValueCount++;
        if (Double.compare(tmpVal, 0.0) < 0) {
          negValueCount++;
        }
      }
    }

    if (validValueCount > 0) {
      return 100.0 * negValueCount / validValueCount;
    } else {
      return 0.0;
    }
  }

  /**
   * Utility method that computes the sum value of a given data set.
   *
   * @param data The providing data set.
   * @return The sum value of the providing data.
   */
  public static Statistic.Summation getSummation(final Iterable<Double> data) {

    final Statistic.Summation sumRecord = new Statistic.Summation();
    Double tmpVal;

    for (Double dp : data) {

      tmpVal = dp;

      if (isMissingValue(tmpVal)) {
        continue;
      }
      sumRecord.add(tmpVal);
    }

    return sumRecord;
  }

  /**
   * Determines whether a given collection follows a seasonal pattern or not.
   *
   * @param data The collection to be checked.
   * @return {@code true} if the collection shows a seasonal pattern, {@code false} otherwise.
   */
  public static final boolean isSeasonal(final Iterable<Double> data) {

    int dataSize = 0;

    for (Double dp : data) {
      dataSize++;
    }

    // The input is traversed twice, so it must be re-iterable. The array has one slot per element,
    // with missing values stored as NaN so positions stay aligned with the input.
    double[] dataArray = new double[dataSize];
    int j = 0;
    Double tmpVal;

    for (Double value : data) {

      tmpVal = value;

      if (isMissingValue(tmpVal)) {
        dataArray[j] = Double.NaN;
      } else {
        dataArray[j] = tmpVal;
      }

      j++;
    }

    List<?> resonances;

    try {
      // An analyzer failure is reported as not seasonal instead of being propagated.
      resonances = SpectrumAnalyzer.findResonances(dataArray, 0.3);
    } catch (PMException e) {
      return false;
    }

    if (resonances != null && !resonances.isEmpty()) {
      return true;
    }

    return false;
  }

  /**
   * Determines whether the data passed are flat, using the strict ratio check.
   *
   * If <code>data</code> contains no valid values, <code>false</code> is returned.
   *
   * @param data Data points to check
   * @return {@code true} if <code>data</code> is flat
   */
  public static final boolean isFlat(final Iterable<Double> data) {
    return isFlat(data, true);
  }

  /**
   * Determines whether the data passed are flat.
   *
   * If <code>data</code> contains no valid values, <code>false</code> is returned.
   *
   * @param data Data points to check
   * @param strictAboutInterQuartileRatioCheck If true, do a more strict check that may cause too
   *        many false positives
   * @return {@code true} if <code>data</code> is flat
   */
  public static final boolean isFlat(final Iterable<Double> data,
      final boolean strictAboutInterQuartileRatioCheck) {

    final DescriptiveStatistics stats = new DescriptiveStatistics();
    Double tmpVal;

    for (Double dp : data) {

      tmpVal = dp;

      if (!isMissingValue(tmpVal)) {
        stats.addValue(tmpVal);
      }
    }

    // With no valid values the series is not flat.
    int numOfObservations = (int) stats.getN();
    if (numOfObservations == 0) {
      return false;
    }

    // Exclude the two extreme percentiles
    double firstQuartile = stats.getPercentile(10);
    // Despite the names, these are the 10th and 90th percentiles. The threshold below is 95% of
    // the 90th: for p10 = 96 and p90 = 100 it is 95, and since 96 > 95 the series counts as flat.
    double lastQuartile = stats.getPercentile(90);

    // Are the first and last quartiles the same?
    // If so then basically the data is a flat line.
    if (areEqual(firstQuartile, lastQuartile)) {
      return true;
    }

    // If median is 0, but we have data above the last quartile
    // then we have flat data with occasional spikes
    double thresholdForDeclaringValuesClose = lastQuartile * 0.95; // If the last quartile is less
                                                                   // than 5% apart, then the values
                                                                   // are close enough
    if (Double.compare(firstQuartile, 0.) == 0 || Double.compare(lastQuartile, 0.) == 0) {
      // If the first quartile is zero, then most likely the data is close to zero,
      // with occasional spikes up.
      if (Double.compare(firstQuartile, 0.) == 0) {
        // Counts valid values below 95% of the 90th percentile. numOfObservations / 10 is integer
        // division: 25 values allow at most 1 below, and fewer than 10 values can never pass this
        // test.
        int numOfOutLandishObservations = 0;
        for (Double dp : data) {
          if (!isMissingValue(dp)) {
            if (Double.compare(dp, thresholdForDeclaringValuesClose) < 0) {
              numOfOutLandishObservations++;
            }
          }
        }
        // If less than 10% of the data lies below the threshold then this is flat data
        // with spikes.
        if (numOfOutLandishObservations < numOfObservations / 10) {
          return true;
        }
      }

      // If the last quartile is zero, and most of the data is less than zero
      // then here we also have a flat regime with spikes going down
      if (Double.compare(lastQuartile, 0.) == 0) {
        // Reached when the 90th percentile is zero and the 10th is not. Negating the values turns
        // the downward case into the upward one. The recursive call always uses the strict check,
        // whatever the caller passed.
        List<Double> negatedSeries = new ArrayList<>();
        for (Double elt : data) {
          if (!isMissingValue(elt)) {
            negatedSeries.add(-1. * elt);
          }
        }
        return isFlat(negatedSeries);
      }
    } else if (Double.compare(firstQuartile, thresholdForDeclaringValuesClose) > 0) {
      // Both quartiles are non-zero and less than 5% apart
      return true;
    }

    // Also reached when the first-quartile-zero test above fails, because that branch does not
    // return false.
    final double median = stats.getPercentile(50.0);

    // Median Absolute Deviation (MAD) unadjusted:
    // Abs(X - Median(X))
    DescriptiveStatistics auxStats = new DescriptiveStatistics();
    for (int i = 0; i < numOfObservations; i++) {
      auxStats.addValue(Math.abs(stats.getElement(i) - median));
    }
    // A zero MAD alone is not enough: at least 33% of consecutive valid pairs in the original data
    // must also be unchanged.
    double mad = auxStats.getPercentile(50);
    auxStats.clear();

    // MAD = 0 implies that at least half of the values are equal to the median.
    if (Double.compare(mad, 0) == 0 && zeroDeltaCountExceedsThreshold(data, 0.33)) {
      return true;
    }

    // Series is flat with spikes if the maximum exceeds ten times the 99th percentile,
    // or the 99th percentile exceeds a hundred times the 90th percentile
    final double p99 = stats.getPercentile(99.0);
    final double p90 = stats.getPercentile(90.0);
    final double max = stats.getMax();
    final double angle1 = stats.getPercentile(1.0);
    final double min = stats.getMin();

    // Cleared only after every percentile and extreme used below has been read.
    stats.clear();

    if (strictAboutInterQuartileRatioCheck) {

      // The non-zero checks avoid declaring the series flat when these percentiles are zero.
      if (Double.compare(p99, 0.) != 0 && Double.compare(p90, 0.) != 0 && (Double.compare(max, p99 * 10) > 0
          || Double.compare(p99, p90 * 100) > 0)) {
        return true;
      }

      // The 1st percentile test catches a lone low outlier. With min 0, p1 95 and max 100, 95 >
      // 90, so the series is flat. The second test fires when p1 exceeds 90% of the maximum.
      if (Double.compare(angle1 - min, .9 * (max - min)) > 0 || Double.compare(angle1, max * .9) > 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Determines whether the difference between consecutive values in a time series exceeds the
   * specified threshold fraction.
   *
   * @param data The time series values to be checked.
   * @param threshold The threshold fraction of values, within the range [0, 1].
   * @return {@code true} if the difference for more than or equal to the specified threshold
   * fraction of values in the series is zero, {@code false} otherwise.
   */
  public static final boolean zeroDeltaCountExceedsThreshold(final Iterable<Double> data,
      final double threshold) {

    // The bounds are inclusive. A NaN threshold fails the range check and throws.
    if (!UtilsMath.inRange(threshold, 0., 1.)) {
      throw new IllegalArgumentException("The threshold must be within the range [0.0, 1.0]");
    }

    Double tmpVal;
    Double previous = null;
    Double value = null;
    int zeroDeltaValueCount = 0;
    int validValueCount = 0;

    for (Double elt : data) {

      tmpVal = elt;

      // A missing value resets the pair, so no delta is taken across a gap.
      if (isMissingValue(tmpVal)) {
        previous = null;
        value = null;
        continue;
      }

      if (previous == null) {
        previous = tmpVal;
      } else {
        value = tmpVal;
      }

      if (previous != null && value != null) {
        // The count is of consecutive valid pairs, not values. 5, 5, NaN, 5, 6 gives the pairs
        // (5,5) and (5,6), a ratio of 0.5.
        validValueCount++;
        if (Double.compare(previous, value) == 0) {
          zeroDeltaValueCount++;
        }
        previous = value;
      }
    }

    // One valid value, or none, forms no pair and returns false.
    if (validValueCount == 0) {
      return false;
    }

    if (Double.compare(1.0 * zeroDeltaValueCount / validValueCount, threshold) >= 0) {
      return true;
    }

    return false;
  }

  /**
   * Utility method that computes the frequency distribution of a given data set.
   *
   * @param data The providing data set.
   * @return The data's frequency distribution.
   */
  public static final Frequency getFrequencyDistribution(final Iterable<Double> data) {

    final Frequency frequencyDistribution = new Frequency();

    for (Double elt : data) {
      // Missing values are not filtered here: NaN and -1e9 count as ordinary values.
      frequencyDistribution.addValue(elt);
    }

    return frequencyDistribution;
  }

  /**
   * Utility method that counts the distinct values within a given data set.
   *
   * @param data The providing data set.
   * @return The number of distinct values within the given data set.
   */
  public static final int countDistinctValues(final Iterable<Double> data) {
    final Frequency frequencyDistribution = getFrequencyDistribution(data);
    return frequencyDistribution.getUniqueCount();
  }

  /**
   * Utility method that finds the unique values within a given data set.
   *
   * @param data The providing data set.
   * @return A collection of the unique values within the given data set.
   */
  public static final Collection<Double> getDistinctValues(Iterable<Double> data) {
    final Set<Double> uniqueVals = new HashSet<>();
    for (Double elt : data) {
      // Missing values are kept. Double.equals treats every NaN as the same value, so NaN appears
      // at most once.
      uniqueVals.add(elt);
    }
    return uniqueVals;
  }

  /**
   * Utility method to detect a dominant value within a data series. In particular this method
   * check if a value within the given data sequence occurs more often than the
   * given threshold. If the given data sequence has a preferred value then return the latter,
   * otherwise return Double.NaN.
   *
   * @param data The data sequence we want to check if it has a preferred value.
   * @param threshold The threshold value for declaring domination, compared against the
   *        value's fraction of the data.
   * @return The dominant value if exist, or NaN otherwise.
   */
  public static final Double getDominantValue(final Iterable<Double> data, final double threshold) {

    final Frequency frequencyDistribution = getFrequencyDistribution(data);
    for (final Iterator<Map.Entry<Comparable<?>, Long>> it = frequencyDistribution.entrySetIterator(); it
        .hasNext();) {
      final Map.Entry<Comparable<?>, Long> entry = it.next();
      // getPct returns a fraction in [0, 1], so threshold is a fraction too. Missing values count
      // in both numerator and denominator. When more than one value exceeds a threshold below 0.5,
      // the first in the iterator's order is returned.
      if (frequencyDistribution.getPct(entry.getKey()) > threshold) {
        return (Double) entry.getKey();
      }
    }

    // NaN, not null, signals that no value dominates.
    return Double.NaN;
  }

  /**
   * Utility method that computes the error values of a given yhat and a y vectors.
   *
   * @param observed Sequence of the observed values.
   * @param predicted Sequence of the predicted values.
   * @return The list of the computed error values.
   */
  public static final List<Double> computeError(final List<Double> observed,
      final List<Double> predicted) {

    // Sizes are compared before missing values are dropped.
    if (observed.size() != predicted.size()) {
      throw new IllegalArgumentException("The inputs must be the same size");
    }

    final List<Double> err = new ArrayList<>(observed.size());
    Double ytmp, yhat;

    for (int i = 0, length = observed.size(); i < length; i++) {

      yhat = observed.get(i);
      ytmp = predicted.get(i);

      // Pairs with a missing side are dropped, so the result can be shorter than the inputs and
      // its indices no longer line up with theirs. Each entry is observed minus predicted.
      if (isMissingValue(yhat) || isMissingValue(ytmp)) {
        continue;
      }

      err.add(yhat - ytmp);
    }

    return err;
  }

  /**
   * Utility method that computes the absolute error values between a given yhat and a y vector.
   *
   * @param observed Sequence of the observed values.
   * @param predicted Sequence of the predicted values.
   * @return The list of the absolute values of the computed error values.
   */
  public static final List<Double> computeAbsoluteError(final List<Double> observed,
      final List<Double> predicted) {

    final List<Double> absErr = computeError(observed, predicted);

    for (int i = 0; i < absErr.size(); i++) {
      // Updated in place; the list comes fresh from computeError.
      absErr.set(i, Math.abs(absErr.get(i)));
    }

    return absErr;
  }

  /**
   * Utility method to compute the mean absolute difference between two data vectors.
   *
   * @param observed Sequence of the observed values.
   * @param predicted Sequence of the predicted values.
   * @return The mean absolute difference value.
   */
  public static final double meanAbsoluteError(final List<Double> observed,
      final List<Double> predicted) {

    final List<Double> absErr = computeAbsoluteError(observed, predicted);

    // No valid pairs gives positive infinity, which also keeps getMean from throwing.
    if (absErr.size() == 0) {
      return Double.POSITIVE_INFINITY;
    }

    return getMean(absErr);
  }

  /**
   * Utility method to compute the mean squared-error between to sequences of values.
   *
   * @param yhat The first sequence of values.
   * @param y The second sequence of values.
   * @return The mean squared error value.
   */
  public static final double meanSquareError(final List<Double> yhat, final List<Double> y) {

    // The sign is yhat minus y; squaring makes the order irrelevant.
    final List<Double> err = computeError(yhat, y);

    if (err.size() == 0) {
      return Double.POSITIVE_INFINITY;
    }

    final List<Double> errSq = new ArrayList<Double>(err.size());

    for (double elt : err) {
      errSq.add(elt * elt);
    }

    return getMean(errSq);
  }

  /**
   * Computes the range of raw values that corresponds to the given percentile range of the
   * provided data.
   *
   * @param data The data for which we want to estimate the range.
   * @param percentile The percentile range for determining the limits of the range.
   * @return A range whose minimum is the value at the lower percentile and whose maximum is the
   *         value at the upper percentile, or null if the data has no valid values.
   */
  public static final Range<Double> getRawRangeFromPercentileRange(BoundTimeSeries<Double> data,
      final Range<Double> percentile) {

    if (data == null) {
      throw new NullPointerException("The input data cannot be null");
    }

    if (percentile == null) {
      throw new NullPointerException("The percentile range cannot be null");
    }

    DescriptiveStatistics stats = new DescriptiveStatistics();

    data.toList();
    UtilsData.asList(UtilsObservation.asIterableTime(data));

    for (Observation<Double> obs : data) {
      if (isMissingValue(obs.getValue())) {
        continue;
      }
      stats.addValue(obs.getValue());
    }

    // Returns null when there are no valid values.
    if ((int) stats.getN() == 0) {
      return null;
    }

    // DescriptiveStatistics.getPercentile accepts percentiles in (0, 100], so a range bound of 0
    // or above 100 throws. A range of 5 to 95 gives the 5th and 95th percentile values.
    double lowLimit = stats.getPercentile(percentile.getMinimum());
    double upLimit = stats.getPercentile(percentile.getMaximum());

    return Range.between(lowLimit, upLimit);
  }

  /**
   * Returns the most continuously occurring values in the given input data. The function returns
   * all such values whose maximum stretch of occurrence is more than 'slidingWindowMultipler' times
   * of inputDataSize.
   */
  public static Set<Double> getContinuouslyRepeatingValues(
      final Iterable<Observation<Double>> inputData, final double slidingWindowMultipler) {

    Map<Double, Integer> match = new HashMap<Double, Integer>();
    Integer temp = 0;
    int continuouSequenceLength = 0;
    Double previousValue = Double.POSITIVE_INFINITY;
    Double currentValue = Double.POSITIVE_INFINITY;
    for (Observation<Double> d : inputData) {
      currentValue = d.getValue();

      if (!isMissingValue(currentValue)) {
        if (Double.compare(previousValue, currentValue) != 0) {
          // continuous stretch finished, evict it
          continuouSequenceLength = 1;
          match.putIfAbsent(currentValue, 1);
        } else {
          continuouSequenceLength++;
          temp = match.get(currentValue);
          if (temp == null || temp < continuouSequenceLength) {
            match.put(currentValue, continuouSequenceLength);
          }

        }
      }

      // A missing value also breaks the stretch
      previousValue = currentValue;
    }

    // totalSamples counts every observation, missing ones included, and needs a second pass over
    // inputData.
    int totalSamples = Iterables.size(inputData);

    // find frequency more than slidingWindowMultipler
    Set<Double> result = new HashSet<Double>();
    for (Map.Entry<Double, Integer> entry : match.entrySet()) {
      // The run must be strictly longer than this fraction of all samples: with 200 samples and
      // multiplier 0.1, it must exceed 20.
      if (entry.getValue() > (totalSamples * slidingWindowMultipler)) {
        result.add(entry.getKey());
      }
    }

    return result;
  }

  /**
   * @param rawData The provide data for which we want to compute the cluster boundaries.
   * @param noOfClusters The number of clusters to use.
   * @param thForMergeClusters Upper limit for the boundary added after the end of a single
   *        remaining cluster.
   * @return A list of the cluster boundaries.
   */
  public static List<Double> getClusterBoundaries(final Iterable<Observation<Double>> rawData,
      final int noOfClusters, final double thForMergeClusters) {

    // Setup clusterer
    JDKRandomGenerator rg = new JDKRandomGenerator();
    // A fixed seed makes the clustering, and so the boundaries, repeatable for the same input.
    rg.setSeed(1L);
    EuclideanDistance distance = new EuclideanDistance();
    Collection<DoublePoint> clusterData = new ArrayList<DoublePoint>();

    // Data range
    double minData = Double.MAX_VALUE;
    double maxData = -Double.MAX_VALUE;

    // First clean rawData
    double dpVal;
    for (Observation<Double> dp : rawData) {
      dpVal = dp.getValue();
      if (isMissingValue(dpVal)) {
        continue;
      }

      clusterData.add(new DoublePoint(new double[] {dpVal}));

      if (Double.compare(dpVal, minData) < 0) {
        minData = dpVal;
      }

      if (Double.compare(dpVal, maxData) > 0) {
        maxData = dpVal;
      }
    }

    // At most 100 iterations. The clusterer throws when there are fewer valid points than
    // noOfClusters.
    KMeansPlusPlusClusterer<DoublePoint> clusterer = new KMeansPlusPlusClusterer<DoublePoint>(
        noOfClusters, 100, distance, rg);

    // Cluster the data
    List<CentroidCluster<DoublePoint>> clusters = clusterer.cluster(clusterData);

    List<CentroidClusterWrapper> theClusters = new ArrayList<CentroidClusterWrapper>();
    for (CentroidCluster<DoublePoint> cluster : clusters) {
      if (!cluster.getPoints().isEmpty()) {
        CentroidClusterWrapper ccw = new CentroidClusterWrapper(cluster);
        // Clusters whose max equals their min are left out, so the list can end up empty or with a
        // single entry.
        if (Double.compare(ccw.getClusterMax(), ccw.getClusterMin()) != 0) {
          theClusters.add(ccw);
        }
      }
    }

    Collections.sort(theClusters, new CentroidClusterWrapperComparator());

    // Clusters whose centers are less than range / noOfClusters apart are merged. For 4 clusters
    // over a data range of 40, centers closer than 10 merge.
    theClusters = mergeClusters(theClusters, (maxData - minData), 1.0 / noOfClusters);

    List<Double> clusterBoundaries = new ArrayList<Double>();
    boolean firstElt = true;
    CentroidClusterWrapper left = null;
    CentroidClusterWrapper right = null;

    // One cluster yields its min and also, if it stays below thForMergeClusters, its max raised by
    // 1e-12. An empty list yields no boundaries.
    if (theClusters.size() == 1) {
      left = theClusters.iterator().next();
      clusterBoundaries.add(left.getClusterMin());
      final double candidate = left.getClusterMax() + 1e-12;
      if (Double.compare(candidate, thForMergeClusters) < 0) {
        clusterBoundaries.add(candidate);
      }
    } else {
      for (Iterator<CentroidClusterWrapper> it = theClusters.iterator(); it.hasNext();) {
        if (firstElt) {
          left = it.next();
          firstElt = false;
          continue;
        }

        right = it.next();

        // Each boundary is the midpoint of the gap between neighbors: a left max of 10 and a right
        // min of 14 give 12. n clusters give n - 1 boundaries.
        clusterBoundaries.add((left.getClusterMax() + right.getClusterMin()) / 2.0);

        left = right;
      }
    }

    return clusterBoundaries;
  }

  /**
   * Merges the clusters if they are quite close to each other.
   *
   * @param clusters List of clusters. If no merging the current method will return the same
   *        list of clusters.
   * @param range The range of the data.
   * @param threshold The fraction of the range below which the centers of two consecutive
   *        clusters are merged.
   * @return A list of the new cluster structures imposed for the given data.
   */
  public static List<CentroidClusterWrapper> mergeClusters(
      final List<CentroidClusterWrapper> clusters, final double range, final double threshold) {

    // Zero or one cluster is returned as the same list instance.
    if (clusters.size() <= 1) {
      return clusters;
    }

    final List<CentroidClusterWrapper> mergedClusters = new ArrayList<CentroidClusterWrapper>();
    final List<CentroidClusterWrapper> bucket = new ArrayList<CentroidClusterWrapper>();

    double center_previous = Double.NaN;
    double center_current = Double.NaN;
    CentroidClusterWrapper ccw_previous = null;
    CentroidClusterWrapper ccw_cur = null;
    int bucketSize = 0;

    for (Iterator<CentroidClusterWrapper> it = clusters.iterator(); it.hasNext();) {

      if (ccw_previous == null) {
        ccw_cur = it.next();
        center_current = ccw_cur.getClusterCenter();
      } else {
        ccw_cur = it.next();
        center_current = ccw_cur.getClusterCenter();

        final double distanceOfCenters = Math.abs(center_current - center_previous);

        // Distances are taken between consecutive centers, so a chain of close clusters merges
        // into one bucket even when its ends lie far apart. With range 40 and threshold 0.25,
        // centers 1, 8 and 15 are 7 apart each, so all three merge. Consecutive means adjacent
        // only if the list is sorted.
        if (Double.compare(distanceOfCenters, threshold * range) >= 0) {
          // Here we know that the previous item now becomes a cluster by
          // itself. Before that, we have to process the bucket items.
          bucketSize = bucket.size();
          if (bucketSize > 1) {
            // compute new cluster.
            mergedClusters.add(combineClusters(bucket));
          } else if (bucketSize == 1) {
            // A single-cluster bucket keeps its original wrapper.
            mergedClusters.add(bucket.get(0));
          }

          bucket.clear();
        }
      }

      bucket.add(ccw_cur);

      ccw_previous = ccw_cur;
      center_previous = center_current;
    }

    if (!bucket.isEmpty()) {
      // The last bucket always goes through combineClusters, even when it holds one cluster, so it
      // comes back as a new wrapper.
      mergedClusters.add(combineClusters(bucket));
    }

    return mergedClusters;
  }

  /**
   * Utility method that combines clusters.
   *
   * @param bucket The clusters to combine.
   * @return The new combined cluster.
   */
  private static final CentroidClusterWrapper combineClusters(
      final List<CentroidClusterWrapper> bucket) {

    double newCenter = 0.0;
    for (CentroidClusterWrapper ccw : bucket) {
      newCenter += ccw.getClusterCenter();
    }
    // The new center is the plain mean of the member centers, whatever the number of points in
    // each: centers 2 and 6 give 4.
    final DoublePoint average = new DoublePoint(new double[] {newCenter / bucket.size()});
    final CentroidCluster<DoublePoint> newCluster = new CentroidCluster<DoublePoint>(average);
    CentroidClusterWrapper cw = null;

    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    for (CentroidClusterWrapper ccw : bucket) {
      if (Double.compare(max, ccw.getClusterMax()) < 0) {
        max = ccw.getClusterMax();
      }
      if (Double.compare(min, ccw.getClusterMin()) > 0) {
        min = ccw.getClusterMin();
      }
    }

    // The combined cluster holds no points, so its min and max are set explicitly from the
    // bucket's extremes.
    cw = new CentroidClusterWrapper(newCluster);
    cw.setClusterMax(max);
    cw.setClusterMin(min);

    return cw;
  }

  /**
   * Determines whether a given series of integer values follows a state shift pattern or not.
   *
   * A state shift is defined as a series of exactly two distinct values that switches from one
   * to the other exactly once, with the switch lying between 40% and 60% of the series.
   *
   * @param inputData The sequence of integer values.
   * @param increasing {@code True} if we want to check for state shift of increasing type.
   * @return {@code True} if the given series contains a state shift pattern, {@code false}
   *         otherwise.
   */
  public static final boolean isStateShift(final History<Integer> inputData,
      final boolean increasing) {

    final int dataSize = inputData.size();

    // Fewer than four values are never a state shift.
    if (dataSize < 4) {
      return false;
    }

    final Set<Integer> differentElements = new HashSet<Integer>();
    int switchCount = 0;
    Integer left;
    Integer right;

    differentElements.addAll(inputData);

    // A state shift pattern means that we have exactly two different elements.
    if (differentElements.size() != 2) {
      return false;
    }

    for (int i = 0; i < dataSize - 1; i++) {

      if (!Objects.equals(inputData.get(i), inputData.get(i + 1))) {

        switchCount++;

        if (switchCount > 1) {
          return false;
        }

        left = inputData.get(i);
        right = inputData.get(i + 1);

        // Only the increasing flag constrains direction. When it is false, a switch in either
        // direction passes.
        if (increasing && left.compareTo(right) > 0) {
          return false;
        }

        // The new state must begin at position i + 1 within [0.4n, 0.6n]. For n = 10 the switch
        // may land at position 4, 5 or 6.
        if (Double.compare(i + 1.0, dataSize * .6) > 0 || Double.compare(i + 1.0, dataSize * .4) < 0) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Returns true, if there is data point with negative value.
   *
   * @param data The data for which we want to run the method.
   * @return {@code true} if there is negative point else {@code false}
   */
  public static final boolean containsNegativeValue(final Iterable<Double> data) {

    for (Double dp : data) {
      if (isMissingValue(dp)) {
        continue;
      }
      if (Double.compare(dp, 0.0) < 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks whether the contents of a given data set have zero or negative values.
   *
   * @param data The data to be checked.
   * @return {@code True} if the data contain zero or negative values.
   */
  public static final boolean containsZeroOrNegativeValue(final Iterable<Double> data) {

    for (Double dp : data) {

      if (isMissingValue(dp)) {
        continue;
      }

      if (Double.compare(dp, 0.0) <= 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks the range of the series. If the series is not fully in the 0-100 range, it returns
   * 'false'.
   *
   * @param data The data to be checked.
   * @return {@code true} if there is at least one valid value and all valid values lie within
   *         the 0-100 range.
   */
  public static final boolean isPercentageMetric(final Iterable<Observation<Double>> data) {

    // Stays true until a valid in-range value appears, so empty or all-missing input returns
    // false.
    boolean one_zero_flag = true;

    for (Observation<Double> epoint : data) {
      if (isMissingValue(epoint.getValue())) {
        continue;
      }

      // 0 and 100 are included. -0.0 fails, because Double.compare orders it below 0.0.
      if (!inRange(epoint.getValue(), 0.0, 100.0)) {
        return false; // fails the range test so quit the test.
      } else {
        one_zero_flag = false;
      }
    }

    boolean result = false;

    // true only if at least one valid value was encountered
    if (!one_zero_flag) {

      result = true;
    }

    return result;
  }

  /**
   * Method that computes the percentage of occurrence of a given value within flat intervals of the
   * series.
   *
   * @param data The data.
   * @param value The value.
   * @return {@code The percentage of occurrence of the value within flat intervals of the series}
   */
  public static double getFlatPercentageOfGivenValue(final Iterable<Observation<Double>> data,
      final double value) {

    if (isMissingValue(value)) {
      throw new IllegalArgumentException("The value to test for flat intervals cannot be invalid");
    }

    Double previousPoint = null;
    int numOfFlatValues = 0;
    int numOfFlatPreferredValues = 0;

    for (Observation<Double> dp : data) {

      // The first valid value only seeds previousPoint. Leading missing values fall through to the
      // check below, which treats a null previousPoint as missing.
      if ((previousPoint == null) && (!isMissingValue(dp.getValue()))) {
        previousPoint = dp.getValue();
        continue;
      }

      final Double value_ = dp.getValue();

      if (isMissingValue(previousPoint) || isMissingValue(value_)) {
        previousPoint = value_;
        continue;
      }

      // The denominator counts consecutive valid pairs, and the numerator counts only pairs whose
      // two sides both equal value. For 3, 3, 3, 5 and value 3 that is 2 of 3 pairs, about 66.7.
      numOfFlatValues ++;

      if (Double.compare(previousPoint, value_) == 0) {
        if (Double.compare(value, value_) == 0) {
          numOfFlatPreferredValues++;
        }
      }

      previousPoint = value_;
    }

    if (numOfFlatValues > 0) {
      return 100.0 * numOfFlatPreferredValues / numOfFlatValues;
    } else {
      return 0.0;
    }
  }

  /**
   * Method that computes the average value of a given circular queue.
   *
   * @param queue The input queue for which we want to compute the average.
   * @return The average of the given queue. If the input container is empty or if all of
   *         the values are marked as invalid, then the return value is NaN.
   */
  public static Double getWindowAverage(final CircularFifoQueue<Observation<Double>> queue) {

    if (queue == null) {
      throw new NullPointerException("The queue cannot be null");
    }

    Double average = Double.NaN;

    if (queue.isEmpty()) {
      return average;
    }

    int counter = 0;
    Observation<Double> observation;
    Double avgPressure = (double) 0.0;

    for (Iterator<Observation<Double>> ip = queue.iterator(); ip.hasNext();) {

      observation = ip.next();

      // Null queue entries are skipped and not counted.
      if (observation == null) {
        continue;
      }

      if (!isMissingValue(observation.getValue())) {
        counter++;
        avgPressure = avgPressure + observation.getValue();
      }
    }

    // With no valid values the average stays NaN.
    if (counter > 0) {
      average = (double) avgPressure / (double) counter;
    }

    return average;
  }

  /**
   * UTILS: Method that receives some time series historical data and computes the trend of them.
   *
   * We typically follow a standard algorithm to get the trend of data:
   *
   * 1) Create a copy of the provided input data of size 'n'
   * 2) Set the window size to smooth the time series to be 'k'. This is a compromising decision
   *    between computational complexity and appropriate effect.
   * 3) Use the algorithm CenteredMovingAverageTransform to smooth data: We implement the
   *    non-weighted sliding window.
   * 4) Get the new time series of smooth data offered by the moving average: '1st order'.
   * 5) Create a copy of the produced data in step 4.
   * 6) Use again the algorithm(Step 3) to smooth the data from step 5.
   * 7) Get the 2nd set of smooth data offered by the moving average: Now we have a '2nd order'
   *    moving average time series.
   * 8) Iterate over the data computed in step 7 and fit a regression model.
   * 9) Test the R^2 of the model fitness to be at least 0.75.
   *
   * @param rawData The historical data.
   * @param samplingRateInMillis The time elapsed between two consecutive observations in
   * milliseconds
   *
   * @return The type of the trend found in the data.
   */
  public static MathConstants.TrendType getTrendType(final List<Observation<Double>> rawData,
      final long samplingRateInMillis) {

    // Check the data for any nulls
    if (rawData == null) {
      throw new NullPointerException("The data cannot be null");
    }

    if (samplingRateInMillis <= 0L) {
      throw new IllegalArgumentException("The interval cannot be less than or equal to zero");
    }

    final int dataSize = rawData.size();

    // Ten or fewer observations never show a trend.
    if (dataSize <= 10) {
      return MathConstants.TrendType.NONE;
    }

    // Window of half a day
    int w = (int) (43200000L / samplingRateInMillis);

    // 43200000 ms is half a day, and the window is forced odd. Five-minute sampling (300000 ms)
    // gives 144, which is reduced to 143.
    if ((w % 2) == 0) {
      w--;
    }

    // A window as long as the data falls back to 3.
    if (w >= dataSize) {
      w = 3;
    }

    // Sampling intervals longer than 14.4 hours give a window of 2 or less, which becomes 1 or -1
    // after the odd adjustment, so no trend is computed.
    if (w <= 2) {
      return MathConstants.TrendType.NONE;
    }

    // ===========================================================================================
    // STEP 1: - get the 1st order moving average for the provided time series
    // ===========================================================================================

    CenteredMovingAverageTransform cmat = new CenteredMovingAverageTransform(w);

    List<Observation<Double>> smoothdata = new ArrayList<Observation<Double>>();

    for (Observation<Double> obs : rawData) {
      if (obs == null) {
        continue;
      }

      // Null results are kept here; the second pass skips them.
      obs = cmat.transform(obs);

      smoothdata.add(obs);
    }

    // Check if the above processing resulted in a valid time series domain
    if (smoothdata.isEmpty()) {
      return MathConstants.TrendType.NONE;
    }

    // ===========================================================================================
    // STEP 2: - get the 2nd order moving average for the provided time series
    // ===========================================================================================
    cmat = new CenteredMovingAverageTransform(w);

    List<Observation<Double>> smoothdata2 = new ArrayList<Observation<Double>>();

    for (Observation<Double> obs : smoothdata) {
      if (obs == null) {
        continue;
      }
      obs = cmat.transform(obs);

      // Observations the transform returns as null are dropped, so smoothdata2 can be shorter than
      // rawData.
      if (obs == null) {
        continue;
      }

      smoothdata2.add(obs);
    }

    // ===========================================================================================
    // STEP 3: Fit a regression model
    // ===========================================================================================
    double x, d;
    long lastTimeStamp = -1;
    // x is a sample position, not a time, so the slope is per sampling interval.
    x = 1.0;

    SimpleRegression sr = new SimpleRegression(true);

    for (Observation<Double> obs : smoothdata2) {

      // we now skip the x values of missing data, so that the regression
      // model gets a better view on the long-term trend by including
      // missing data time log differences in the regression model.
      while (lastTimeStamp != -1
          && (obs.getTimeTick() - lastTimeStamp) > samplingRateInMillis) {
        // Each missed sampling step in a gap still uses one x. With timestamps 0 and then 3
        // intervals later, x is advanced twice, so the next real value lands 3 positions
        // on.
        lastTimeStamp = lastTimeStamp + samplingRateInMillis;
        x++;
      }

      lastTimeStamp = obs.getTimeTick();

      d = obs.getValue();

      sr.addData(x++, d);
    }

    // ===========================================================================================
    // STEP 4: Check the regression model's fitness
    // ===========================================================================================
    double rSquareVal = sr.getRSquare();

    // A fit explaining less than 75% of the variance, or a NaN R squared, counts as no trend.
    if (Double.isNaN(rSquareVal) || Double.compare(rSquareVal, 0.75) < 0) {
      return MathConstants.TrendType.NONE;
    }

    double lineSlope;

    // A slope of exactly zero falls into the DECREASING branch.
    if (Double.compare(lineSlope = sr.getSlope(), 0.0) > 0) {
      return MathConstants.TrendType.INCREASING;
    } else {
      return MathConstants.TrendType.DECREASING;
    }

  }

  /**
   * Method that clips the values of the series to the range between their 2nd and 98th
   * percentiles.
   *
   * @param data The data for which we want to clip any outliers.
   * @return The clipped list of the observations.
   */
  public static List<Observation<Double>> robustDespikingViaClipping(
      final Iterable<Observation<Double>> data) {

    final DescriptiveStatistics ds = new DescriptiveStatistics();
    Double tmpVal;

    for (Observation<Double> obs : data) {

      tmpVal = obs.getValue();

      if (isMissingValue(tmpVal)) {
        continue;
      }

      ds.addValue(tmpVal);
    }

    // With no valid values, both percentiles are NaN.
    double p02 = ds.getPercentile(2.0);
    double p98 = ds.getPercentile(98.0);

    ds.clear();

    List<Observation<Double>> cleanData = new ArrayList<>();
    Observation<Double> tmp = null;

    for (Observation<Double> elt : data) {
      tmp = elt;
      // Missing values are not skipped in this loop. NaN compares above every number and is
      // replaced by p98, and a null value throws on unboxing.
      if (Double.compare(tmp.getValue(), p02) > 0 && Double.compare(tmp.getValue(), p98) < 0) {
        cleanData.add(tmp);
      } else if (Double.compare(tmp.getValue(), p98) >= 0) { // clip the pressure
        // Clipped values become new observations at the same time tick; the input observations are
        // not modified.
        cleanData.add(new Observation<Double>(tmp.getTimeTick(), p98));
      } else {
        cleanData.add(new Observation<Double>(tmp.getTimeTick(), p02));
      }
    }

    return cleanData;
  }

  /**
   * A set of utility methods related to numerical functions approximation.
   */
  public static final class Approximations {

    private Approximations() {}

    /**
     * Approximation for the error function. Unfortunately the error function
     * cannot be analytically calculated, so a closed-form approximation formula is used.
     *
     * @param x The argument of the error function.
     * @return The calculated error function value.
     */
    public static double erf(final double x) {
      // signum keeps the function odd, so erf(-x) = -erf(x) and erf(0) = 0.
      final double a = 4.0 * (Math.PI - 3.0) / (3.0 * Math.PI * (4.0 - Math.PI));
      return Math.signum(x)
          * Math.sqrt(1.0 - Math.exp(-(x * x) * (4.0 / Math.PI + a * (x * x)) / (1 + a * (x * x))));
    }

    /**
     * Approximation for the inverse error function. Unfortunately the inverse error function
     * cannot be analytically calculated, so a closed-form approximation formula is used.
     *
     * @param x The value of interest.
     * @return The calculated inverse error function value.
     */
    public static double erfinv(final double x) {
      // Defined for |x| < 1. At ±1, log(0) is negative infinity and the result is infinite; beyond
      // that, the log is NaN. erfinv(0) is 0.
      final double a = 4.0 * (Math.PI - 3.0) / (3.0 * Math.PI * (4.0 - Math.PI));
      return Math.signum(x) * Math
          .sqrt(-2 / (Math.PI * a) - Math.log(1 - (x * x)) / 2.0 + Math.sqrt(Math.pow(
              2.0 / (Math.PI * a) + Math.log(1 - (x * x)) / 2.0, 2.0) - Math.log(1 - (x * x)) / a));
    }

    /**
     * Approximation for the complimentary error function. Remember that
     * erfc(x) = 1 - erf(x).
     *
     * @param x The argument of the complimentary error function.
     * @return The calculated complimentary error function value.
     */
    public static double erfc(final double x) {
      return 1 - erf(x);
    }

    /**
     * Approximation for the inverse of the complimentary error function. Remember that
     * erfcinv(x) = erfinv(1 - x).
     *
     * @param x The value of interest.
     * @return The value of the inverse complimentary error function evaluation.
     */
    public static double erfcinv(final double x) {
      // Valid for x in (0, 2), which maps 1 - x into (-1, 1).
      return erfinv(1 - x);
    }

    /**
     * Returns the probability that a value sampled from the standard Normal distribution is more
     * than a provided value.
     *
     * @param x The value of interest.
     * @return The tail probability of the gaussian distribution.
     */
    public static double q(final double x) {
      // q(0) = erfc(0) / 2 = 0.5.
      return erfc(x / Math.sqrt(2)) / 2;
    }

    /**
     * Inverse of the normal tail probability. Using that formula you can sample from a normal
     * distribution of zero mean and unit variance. Assuming that p ~ U(0,1) (that is p is a
     * uniformly distributed random variable in the [0,1] interval) then
     * x ~ N(0,1) (x is a normally distributed variable, with zero mean and unit variance).
     *
     * @param p The value of the probability of which we want to compute the normal tail inverse
     *        value for.
     * @return The value x (see above) of the asked probability.
     */
    public static double qinv(final double p) {
      // p must lie in (0, 1) so that 2p stays inside erfcinv's domain; qinv(0.5) = 0.
      return Math.sqrt(2) * erfcinv(p * 2);
    }

    /**
     * FoldedNormalCdf(z) returns the probability that a point chosen using normal distribution
     * falls between -z and z.
     *
     * @param U The value of interest.
     * @return The probability that a standard normal sample falls between -U and U.
     */
    public static double foldedNormalCdf(final double U) {

      // A negative bound describes an empty interval, so the probability is 0.
      if (Double.compare(U, 0.) < 0) {
        return 0;
      }

      return erf(U / Math.sqrt(2));
    }

    /**
     * Complimentary CDF of the normal distribution.
     *
     * @param x The value of interest.
     * @return The complimentary normal CDF of the provided value.
     */
    public static double normalComplementaryCdf(final double x) {
      return 1 - normalCdf(x);
    }

    /**
     * Normal CDF. It is also useful the complement of it: normalComplementaryCdf.
     *
     * @param x The value of interest.
     * @return The calculated normal CDF.
     */
    public static double normalCdf(final double x) {
      return .5 + .5 * erf(x / Math.sqrt(2));
    }

    /**
     * Chi-squared to normal transformation.
     *
     * @param chiSquared The chi-squared statistical test value.
     * @param degreesOfFreedom The degrees of freedom.
     * @return The transformed score under the assumption it is normally distributed.
     */
    public static double chiSquareToNormal(final double chiSquared, final int degreesOfFreedom) {
      // degreesOfFreedom must be positive, since zero divides by zero. The division is floating
      // point even though degreesOfFreedom is an int.
      return (Math.pow(chiSquared / degreesOfFreedom, 1.0 / 3)
          + (2.0 / (9.0 * degreesOfFreedom) - 1)) / Math.sqrt(2.0 / (9.0 * degreesOfFreedom));
    }

    /**
     * The CDF of the chi-squared distribution when degreesOfFreedom = 1.
     *
     * @param x The value of interest.
     * @return cdf(chi-squared(X, 1))
     */
    public static double chiSquaredCDF(final double x) {
      if (x < 0) {
        return 0;
      }
      // For one degree of freedom, P(X <= x) = erf(sqrt(x / 2)).
      return erf(Math.sqrt(x / 2));
    }

    /**
     * Percent Point Function. Inverse of chiSquaredCDF.
     *
     * @param p The value of the probability for which we want to compute the value of the inverse.
     * @return ppf(chi-squared(p, 1))
     */
    public static double chiSquaredPPF(final double p) {

      // Double.compare sorts NaN above 1, so a NaN probability is rejected here.
      if (Double.compare(p, 0.) < 0 || Double.compare(p, 1.) > 0) {
        throw new IllegalArgumentException(
            String.format("The probability must be in the range [0, 1], but got %f", p));
      }

      double inveverf = erfinv(p);

      // Inverts chiSquaredCDF: erf(sqrt(x / 2)) = p gives x = 2 * erfinv(p)^2. p = 1 yields
      // infinity.
      return 2 * inveverf * inveverf;
    }
  }
}
