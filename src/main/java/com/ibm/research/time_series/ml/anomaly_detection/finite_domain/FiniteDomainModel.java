/*
 * Flags anomalies in one series by mapping each value to a bucket, keeping a sliding history of
 * buckets and scoring that history with a trained finite state Markov chain. Each evaluate call
 * appends to the history, so the order of calls decides the window contents. A value is reported
 * only when every one of these holds: it exceeds the largest seen value by more than ten percent,
 * the history holds at least historyLength entries, the history has no bucket 0, the history shows
 * a state shift, the history's probability is below the threshold, and the bucket's
 * self-transition probability is at most one over the effective bin count. A value outside the
 * trained domain switches the model into a permanent suppressed state that isPruned reports.
 */
package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Range;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData$EvaluatedKPIDataBuilder;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.analytics.util.History;
import com.ibm.research.time_series.ml.analytics.util.UtilsCollections;
import com.ibm.research.time_series.ml.anomaly_detection.AlarmUtil$KnownAlgorithms;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the finite domain model.
 */
public final class FiniteDomainModel<T> implements Model<T> {

  private static final long serialVersionUID = -6272135921937795935L;

  public static final String MODEL_NAME = AlarmUtil$KnownAlgorithms.FINITE_DOMAIN.getUniqueNameSpace();

  @JsonProperty("id")
  final T id;

  @JsonProperty("preprocessing")
  final PointwiseTransform<Observation<Double>, Integer> preprocessingTransform;

  @JsonProperty("trainingWindow")
  final TimeRange trainingWindow;

  @JsonProperty("anomalyDetectionThreshold")
  final double anomalyDetectionThreshold;

  @JsonProperty
  final int historyLength;

  @JsonProperty
  final FiniteStateMarkovChain markovChain;

  @JsonProperty
  final Range<Double> domain;

  @JsonProperty
  final int numOfEffectiveBins;

  /**
   * Replaced wholesale by setDataAvailability; getDataAvailability returns a read-only view of
   * whichever map is current.
   */
  @JsonProperty
  Map<T, Double> dataAvailability = new HashMap<>(1);

  /**
   * Once set it stays true, since nothing in this class clears it.
   */
  @JsonProperty
  private boolean suppressAnomalies = false;

  final double maxSeen;

  /* State History */

  private transient History<Integer> history;

  FiniteDomainModel(T id, PointwiseTransform<Observation<Double>, Integer> preprocessingTransform,
                    TimeRange trainingWindow, FiniteStateMarkovChain markovChain,
                    int historyLength, double anomalyDetectionThreshold, Range<Double> domain,
                    int numOfEffectiveBins, double maxSeen) {

    this.id = id;
    this.preprocessingTransform = preprocessingTransform;
    this.trainingWindow = trainingWindow;
    this.markovChain = markovChain;
    this.historyLength = historyLength;
    this.anomalyDetectionThreshold = anomalyDetectionThreshold;
    this.domain = domain;
    this.numOfEffectiveBins = numOfEffectiveBins;
    this.history = new History<>(historyLength, historyLength);
    this.maxSeen = maxSeen;
  }

  /**
   * Recreates the history whenever the field is null, so callers never see null.
   */
  private History<Integer> getHistory() {

    if (history == null) {

      history = new History<>(historyLength, historyLength);
    }

    return history;
  }

  @Override
  public Set<T> getInputs() {
    return UtilsCollections.asSet(id);
  }

  @Override
  public Collection<EvaluatedKPIData<T>> evaluate(Map<T, Observation<Double>> data) {

    if (data == null) {
      throw new NullPointerException("Cannot evaluate when data is null");
    }

    if (suppressAnomalies) {

      return Collections.emptyList();
    }

    // Both an absent key and a missing value append the transformed NaN observation, so the
    // history still gains one entry per call. An absent key uses time tick 0.
    if (!data.containsKey(id) || UtilsMath.isMissingValue(data.get(id).getValue())) {

      // Store a NaN state in history

      Observation<Double> missingObservation = data.get(id);

      Observation<Double> nanObservation = new Observation<>(
          missingObservation == null ? 0L : missingObservation.getTimeTick(), Double.NaN);

      getHistory().add(preprocessingTransform.transform(nanObservation));

      return Collections.emptyList();
    }

    boolean anomaly = false;

    Observation<Double> observation = data.get(id);

    double observationValue = observation.getValue();

    // Checked before the history update, so an out-of-domain value is not added, and every later
    // call returns empty at the suppression check.
    if (!domain.contains(observationValue)) {
      /*
       * Value outside the trained domain: suppress all future anomalies
       */

      suppressAnomalies = true;

      return Collections.emptyList();
    }

    Integer bucket = preprocessingTransform.transform(observation);

    getHistory().add(bucket);

    // The comparison is strict: with maxSeen 100, a value of 111 is a candidate while 110 is not.
    // Values at or below the limit never reach the history checks.
    if (Double.compare(observation.getValue(), (1.1 * this.maxSeen)) > 0) {

      /*
       * The value has to be more than 10% higher than the max seen value
       */

      anomaly = Boolean.TRUE;

      /*
       * Only test for anomalous behavior when there is enough history to calc the probability
       */

      History<Integer> history = getHistory();
      // With fewer than historyLength entries there is not enough context, so no anomaly is
      // raised.
      if (history.size() < historyLength) {

        anomaly = Boolean.FALSE;

      } else {

        /*
         * Suppress the anomaly if state 0 occurs in the history or there is no state shift
         */

        anomaly = history.contains(0) ? Boolean.FALSE : anomaly;

        if (anomaly) {
          anomaly = UtilsMath.isStateShift(history, Boolean.TRUE);
        }

        if (anomaly) {

          // The chain scores the whole history. A probability equal to or above the threshold, for
          // example 0.01 against the builder default of 0.008, clears the candidate.
          double probability = markovChain.transform(getHistory());

          if (Double.compare(probability, anomalyDetectionThreshold) >= 0) {

            anomaly = Boolean.FALSE;
          }
        }
      }
    }

    if (anomaly) {
      /*
       * Suppress the anomaly when the probability of staying in the same bucket exceeds
       * 1 / numOfEffectiveBins
       */

      List<Integer> bucketList = Arrays.asList(bucket, bucket);

      // With 4 effective bins the limit is 0.25: a probability of 0.3 suppresses the anomaly,
      // while 0.25 keeps it.
      double probabilityOfBucket = markovChain.transform(bucketList);

      if (Double.compare(probabilityOfBucket, 1.0d / numOfEffectiveBins) > 0.0) {
        anomaly = Boolean.FALSE;
      }
    }

    if (!anomaly) {

      return Collections.emptyList();
    }

    List<EvaluatedKPIData<T>> rv = new ArrayList<>(1);

    // At most one result is returned, flagged true with score 1.0. The bucket index is passed as a
    // double, together with 0 and 100, as processed value information.
    EvaluatedKPIData<T> element =
        new EvaluatedKPIData$EvaluatedKPIDataBuilder<>(id, observation, MODEL_NAME, Boolean.TRUE,
            1.0).setProcessedValueInformation(1.0 * bucket.intValue(), 0d, 100.0).build();

    rv.add(element);

    return rv;
  }

  @Override
  public String getName() {
    return MODEL_NAME;
  }

  @Override
  public TimeRange getTrainingWindow() {

    return trainingWindow;
  }

  @Override
  public String toString() {
    return ReadableModelConverter.convert(this);
  }

  @Override
  public void setPruned() {

    // Always throws; the only pruned-like state is the suppression flag that isPruned reports.
    throw new UnsupportedOperationException("Pruning of the finite domain model is not allowed");
  }

  @Override
  public boolean isPruned() {

    return suppressAnomalies;
  }

  @Override
  public int getHistoryLength() {

    return historyLength;
  }

  @Override
  public Map<T, Double> getDataAvailability() {

    return Collections.unmodifiableMap(dataAvailability);
  }

  @Override
  public void setDataAvailability(Map<T, Double> dataAvailability) {

    this.dataAvailability = dataAvailability;
  }

  private Object writeReplace() {
    return new FiniteDomainModel$SerializationProxy<>(this);
  }

  private void readObject(ObjectInputStream stream) throws InvalidObjectException {
    // Rejects any stream that carries this class's fields directly, so instances can only be
    // restored through the proxy written by writeReplace.
    throw new InvalidObjectException("Use of a proxy is required");
  }

  @Override
  public SerProxy getSerializationProxy() {
    // Returns a new proxy on each call, built from the current field references.
    return new FiniteDomainModel$SerializationProxy<>(this);
  }
}
