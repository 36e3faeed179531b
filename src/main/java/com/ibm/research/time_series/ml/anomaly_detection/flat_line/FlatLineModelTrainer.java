/*
 * Trains a flat line model from the most recent training-window span of one series. It codes each
 * delta as non-flat, flat or missing, the same way the model does, fits a three-state Markov chain
 * on those codes, and derives the detection threshold from the chain. It returns null instead of a
 * model when the series, its window subset or its percentile range is absent, or when flat-to-flat
 * transitions are too common to tell anomalies apart. The resulting model also carries the
 * availability fraction measured over the window.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.delta.DeltaTransform;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.analytics.transform.markov.UtilsMarkovChain;
import com.ibm.research.time_series.ml.data.TimeRange;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Range;

/**
 * An univariate data interruption detection model trainer.
 *
 * <T> The Id type, e.g., String
 */
final class FlatLineModelTrainer<T> implements UnivariateModelTrainer<T> {
  private static final long serialVersionUID = -2026733231973989552L;

  private final FlatLineModelTrainerParameters parameters;

  FlatLineModelTrainer(FlatLineModelTrainerParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public final String getModelName() {
    return parameters.getModelName();
  }

  @Override
  public final Model<T> train(T id, PointwiseTransform<Observation<Double>, Observation<Double>> transform, long currentTime, BoundMultiTimeSeries<T, Double> data) {
    if (data.get(id) == null) return null;
    long trainingWindowEndTime = data.get(id).getUpperBound();
    // The window ends at the series' last timestamp. For example, with an upper bound of 1000 and
    // a training window size of 300, the subset is [700, 1000] with both ends included.
    long trainingWindowStartTime = trainingWindowEndTime - parameters.getTrainingWindowSize();
    BoundTimeSeries<Double> timeSeries = data.get(id).subSet(trainingWindowStartTime, true, trainingWindowEndTime, true);
    if (timeSeries == null) return null;

    TimeRange trainingWindow = new TimeRange(timeSeries.getLowerBound(), timeSeries.getUpperBound());
    // The interquartile value range becomes the model's exclusion range, meaning flat values
    // inside it never alarm.
    Range<Double> exlusionRange = UtilsMath.getRawRangeFromPercentileRange(timeSeries, FlatLineConstants$DefaultValue.INTERQUARTILE_RANGE);
    if (exlusionRange == null) return null;

    // state codes: 0 = non-flat, 1 = flat, 2 = missing
    List<Integer> stateSequence = new ArrayList<>();
    DeltaTransform deltaTransform = new DeltaTransform();
    Observation<Double> delta;
    for (Observation<Double> observation : timeSeries) {
      delta = deltaTransform.transform(observation);
      if (UtilsMath.isMissingValue(delta.getValue())) stateSequence.add(2);
      else if (Double.compare(delta.getValue(), 0.) == 0) stateSequence.add(1);
      else stateSequence.add(0);
    }

    FiniteStateMarkovChain markovChain = FiniteStateMarkovChain.train(3, stateSequence, false);
    // The chain's score for staying flat, meaning a 1 followed by a 1. A high score means flat
    // runs are normal for this series.
    double anomalousTransitionProb = markovChain.transform(Arrays.asList(1, 1));

    boolean isPercentageMetric = UtilsMath.isPercentageMetric(timeSeries);
    Set<Double> repeatedValues = UtilsMath.getContinuouslyRepeatingValues(timeSeries, 0.1);
    if (!isPercentageMetric) {
      // For ordinary metrics, a flat-to-flat score above 0.33, such as 0.5, means flat runs are
      // too common, so no model is built.
      if (Double.compare(anomalousTransitionProb, 0.33) > 0) return null;
    } else {
      double flatPercentage = 0.;
      // For percentage metrics, 0 or 100 is added as a repeated value when the series sits flat at
      // it for at least 10 percent, so flat runs at that bound stop alarming.
      if (!repeatedValues.contains(0.) && Double.compare(flatPercentage = UtilsMath.getFlatPercentageOfGivenValue(timeSeries, 0.), 10.) >= 0) {
        repeatedValues.add(0.);
      }
      if (!repeatedValues.contains(100.) && Double.compare(flatPercentage = UtilsMath.getFlatPercentageOfGivenValue(timeSeries, 100.), 10.) >= 0) {
        repeatedValues.add(100.);
      }
      // if neither 0. nor 100. can be a repeating value, and the transition prob is large, no model will be created
      if (Double.compare(anomalousTransitionProb, 0.33) > 0 && !repeatedValues.contains(0.) && !repeatedValues.contains(100.)) {
        return null;
      }
      // if both 0. and 100. can be repeating values, we cannot distinguish anomalies, no model will be created
      if (repeatedValues.contains(0.) && repeatedValues.contains(100.)) {
        return null;
      }
    }

    int windowSize = parameters.getWindowSize();
    double anomalyDetectionThreshold = UtilsMarkovChain.computeAnomalyDetectionThreshold(markovChain, stateSequence, windowSize, 0.008);
    FlatLineModel<T> theModel = new FlatLineModel<>(id, trainingWindow, markovChain, windowSize, anomalyDetectionThreshold, exlusionRange, repeatedValues, isPercentageMetric);

    Iterable<Double> iterable = UtilsObservation.asIterableValue(timeSeries);
    // The availability fraction is computed from the window's values against the full configured
    // training window size, then stored under this series' id only.
    double effectiveCountFraction = UtilsData.getDataAvailability(iterable, parameters.getTrainingWindowSize(), currentTime);
    Map<T, Double> dataAvailability = new HashMap<>(1);
    dataAvailability.put(id, effectiveCountFraction);

    theModel.setDataAvailability(dataAvailability);

    return theModel;
  }
}
