/*
 * Detects flat-line data interruptions in one univariate series, one observation at a time. Each
 * evaluate call turns the observation into a delta, codes it as non-flat (0), flat (1) or missing
 * (2), and adds that code to a rolling state history. A flat observation raises an alarm only when
 * the state pattern shows the series stuck or turning flat, the raw value lies outside the
 * exclusion range and the repeated values, and the Markov chain scores the history below the
 * threshold. Percentage metrics can also alarm when the last ten raw values are saturated. Each
 * result depends on all earlier calls, so observations must arrive in time order.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData$EvaluatedKPIDataBuilder;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.delta.DeltaTransform;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.analytics.util.History;
import com.ibm.research.time_series.ml.analytics.util.UtilsCollections;
import com.ibm.research.time_series.ml.anomaly_detection.AlarmUtil$KnownAlgorithms;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Range;

/**
 * An univariate data interruption detection model.
 *
 * <T> The Id type, e.g., String
 */
public final class FlatLineModel<T> implements Model<T> {
  private static final long serialVersionUID = 4331185800367510254L;

  public final static String MODEL_NAME = AlarmUtil$KnownAlgorithms.FLAT_LINE.getUniqueNameSpace();

  final T id;
  final TimeRange trainingWindow;
  final FiniteStateMarkovChain markovChain;
  final int windowSize;
  final double anomalyDetectionThreshold;
  final Range<Double> exlusionRange;
  final Set<Double> repeatedValues;
  final boolean isPercentageMetric;
  /**
   * Starts as an empty map, so getDataAvailability works before any setter call.
   */
  Map<T,Double> dataAvailability = new HashMap<>(1);
  
  // state codes: 0 = non-flat, 1 = flat, 2 = missing
  private transient History<Integer> stateHistory;
  /**
   * Filled only for percentage metrics. Its size of 10 matches the minimum that isSaturatedHistory
   * needs.
   */
  private transient History<Double> valueHistory;
  /**
   * One instance is kept across evaluate calls, the same way the trainer uses a single instance
   * over its whole series.
   */
  private transient DeltaTransform deltaTransform = new DeltaTransform();
  private long lowerBound;
  private long upperBound;
  
  /**
   * The constructor with custom (e.g., domain expert determined) settings.
   * 
   * @param id the model id
   * @param trainingWindow the time interval used for model training
   * @param markovChain the Markov chain as the state transition probability matrix
   * @param windowSize the length of the state history used in data interruption detection
   * @param anomalyDetectionThreshold the threshold used to identify any anomalies
   * @param exlusionRange the value ranges that should be excluded from anomaly detection
   * @param repeatedValues the values that repeat over a fixed percentage of the training window
   * @param isPercentageMetric whether the corresponding metric is in percentage scale
   */
  public FlatLineModel(T id, TimeRange trainingWindow, FiniteStateMarkovChain markovChain, int windowSize, double anomalyDetectionThreshold, Range<Double> exlusionRange, Set<Double> repeatedValues, boolean isPercentageMetric) {
    // markovChain, exlusionRange and repeatedValues are not checked here, but evaluate
    // dereferences all three on flat observations, so callers must pass non-null values.
    if (id == null)
      throw new NullPointerException("The model id cannot be null");
    
    if (trainingWindow == null)
      throw new NullPointerException("The training window cannot be null");

    if (windowSize < 2)
      throw new IllegalArgumentException("The window size cannot be less than 2");
    
    // Double.compare orders NaN above 0, so a NaN threshold passes this check.
    if (Double.compare(anomalyDetectionThreshold, 0.) < 0)
      throw new IllegalArgumentException("The anomalyDetectionThreshold cannot be less than 0");
    
    this.id = id;
    this.trainingWindow = trainingWindow;
    this.markovChain = markovChain;
    this.windowSize = windowSize;
    this.anomalyDetectionThreshold = anomalyDetectionThreshold;
    this.exlusionRange = exlusionRange;
    this.repeatedValues = repeatedValues;
    this.isPercentageMetric = isPercentageMetric;
  }

  /**
   * Created lazily because the field is transient and has no initializer. It is sized from
   * windowSize, so the pattern and Markov checks always see the most recent windowSize states.
   */
  private History<Integer> getStateHistory() {
    if (stateHistory == null) stateHistory = new History<>(windowSize, windowSize);
    return stateHistory;
  }

  private History<Double> getValueHistory() {
    if (valueHistory == null) valueHistory = new History<>(10, 10);
    return valueHistory;
  }

  @Override
  public final Set<T> getInputs() {
    return UtilsCollections.asSet(id);
  }

  @Override
  public final Collection<EvaluatedKPIData<T>> evaluate(Map<T, Observation<Double>> data) {
    if (data == null)
      throw new NullPointerException("Cannot evaluate when data is null");

    // An absent key or a missing value is recorded as state 2, plus NaN for percentage metrics, so
    // both windows still advance. No alarm is returned. Because a 2 stays in the state window for
    // windowSize calls, isAnomalousStatePattern suppresses alarms until it slides out.
    if (!data.containsKey(id) || UtilsMath.isMissingValue(data.get(id).getValue())) {
      getStateHistory().add(2);
      if (isPercentageMetric) getValueHistory().add(Double.NaN);

      return Collections.emptyList();
    }
    Observation<Double> observation = data.get(id);
    Observation<Double> delta = deltaTransform.transform(observation);
    double deltaValue = delta.getValue();
    // Only an exact zero delta counts as flat. A NaN delta compares above 0, so it is coded as
    // missing below and never reaches the alarm checks.
    boolean isFlat = Double.compare(deltaValue, 0.) == 0 ? true : false;
    
    if (UtilsMath.isMissingValue(deltaValue)) getStateHistory().add(2);
    else if (isFlat) getStateHistory().add(1);
    else getStateHistory().add(0);

    Double originalValue = observation.getValue();
    if (isPercentageMetric) getValueHistory().add(originalValue);

    boolean isAlarm = false;
    // The checks run from cheapest to most expensive, and each one runs only if the previous one
    // still allows an alarm. For example, a flat value inside the interquartile exclusion range
    // stops the chain before the Markov score is computed.
    if (isFlat) {
      isAlarm = isAnomalousStatePattern(getStateHistory());
      isAlarm = isAlarm && !exlusionRange.contains(originalValue);
      isAlarm = isAlarm && !repeatedValues.contains(originalValue);
      if (isAlarm) {
        // check state transition probability
        isAlarm = Double.compare(markovChain.transform(getStateHistory()), anomalyDetectionThreshold) < 0;
        // check metric specific anomalous pattern
        if (!isAlarm && isPercentageMetric) isAlarm = isSaturatedHistory(getValueHistory());
      }
    }

    if (!isAlarm) return Collections.emptyList();
    
    List<EvaluatedKPIData<T>> evaluationData = new ArrayList<>(1);
    // At most one result is produced per call, always with the alarm flag true and a score of 1.
    evaluationData.add(new EvaluatedKPIData$EvaluatedKPIDataBuilder(id, observation, MODEL_NAME, isAlarm, 1.d).build());
    return evaluationData;
  }
  
  /**
   * Returns true only when every non-flat state comes before every flat state. trueStart is the
   * index of the first 1, and trueEnd ends at the index of the last 0. For [0,0,1,1], trueStart is
   * 2 and trueEnd is 1, so there is an alarm. For [1,0,1], 0 < 1, so the series is recovering and
   * there is no alarm. An all-1 window gives -1 < 0, which is an alarm. Any 2 in the window
   * rejects it at once.
   */
  private static final boolean isAnomalousStatePattern(History<Integer> history) {
    // there is a missing value in the history, no alarm
    if (history.contains(2)) return false;
    // if state does not change or state changes to FLAT, alarm indicates error; if state changes to NON_FLAT indicating the metric is recovering, no alarm
    int trueStart = -1;
    int trueEnd = -1;
    int index = 0;
    for (int state : history) {
      if (trueStart == -1 && state == 1) trueStart = index;
      if (index > trueEnd && state == 0) trueEnd = index;
      index++;
    }
    if (trueEnd < trueStart) return true;
    else return false;
  }

  /**
   * Saturated means at least 10 values and all of them equal to 0 or 100. For example, ten 100s
   * give true, while nine 0s followed by a 100 fail the equality test on the last pair. Only pairs
   * are checked, so the last value is covered by being equal to its predecessor. A NaN fails the
   * first test.
   */
  private static final boolean isSaturatedHistory(History<Double> history) {
    if (history.size() < 10) return false;
    
    for (int index = 0; index < history.size() - 1; index++) {
      // if there exists values that are neither 0 nor 100, no alarm
      if (Double.compare(history.get(index), 0.) != 0 && Double.compare(history.get(index), 100.) != 0) {
        return false;
      }
      // if there are more than one unique value in the last 10 values, no alarm
      if (Double.compare(history.get(index), history.get(index + 1)) != 0) {
        return false;
      }
    }

    return true;
  }

  @Override
  public final String getName() {
    return MODEL_NAME;
  }

  @Override
  public final TimeRange getTrainingWindow() {
    return trainingWindow;
  }

  @Override
  public final String toString() {
    return ReadableModelConverter.convert(this);
  }

  @Override
  public final void setPruned() {
    // Pruning is never supported, which is why isPruned always reports false.
    throw new UnsupportedOperationException("Model pruning is not allowed for flat line models");
  }

  @Override
  public final boolean isPruned() {
    return false;
  }

  @Override
  public final int getHistoryLength() {
    // The history length is the state window size, meaning the number of earlier states that
    // detection looks at.
    return windowSize;
  }

  // --------------------------------------------------------------------------------
  // Serialization
  // --------------------------------------------------------------------------------
  /**
   * Replace the model with serialization proxy
   */
  private Object writeReplace() {
    return new FlatLineModel$SerializationProxy<>(this);
  }

  /**
   * Prevent direct deserialization
   * 
   * @throws InvalidObjectException
   *             Always for this implementation
   */
  private void readObject(ObjectInputStream stream) throws InvalidObjectException {
    // Any stream that tries to build the model directly, without going through the proxy, is
    // rejected.
    throw new InvalidObjectException("Use of a proxy is required");
  }

  // --------------------------------------------------------------------------------
  // Equality / HashCode
  // --------------------------------------------------------------------------------
  @Override
  public final int hashCode() {
    // The hash includes dataAvailability, which setDataAvailability can replace, so a model's hash
    // changes when its availability is set. It excludes the transient histories, so equal models
    // can be in different detection states.
    final int prime = 31;
    int result = 1;
    long temp;
    temp = Double.doubleToLongBits(anomalyDetectionThreshold);
    result = prime * result + (int) (temp ^ (temp >>> 32));
    result = prime * result + ((dataAvailability == null) ? 0 : dataAvailability.hashCode());
    result = prime * result + ((exlusionRange == null) ? 0 : exlusionRange.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + (isPercentageMetric ? 1231 : 1237);
    result = prime * result + ((markovChain == null) ? 0 : markovChain.hashCode());
    result = prime * result + ((repeatedValues == null) ? 0 : repeatedValues.hashCode());
    result = prime * result + ((trainingWindow == null) ? 0 : trainingWindow.hashCode());
    result = prime * result + windowSize;
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    FlatLineModel<?> other = (FlatLineModel<?>) obj;
    if (Double.doubleToLongBits(anomalyDetectionThreshold) != Double.doubleToLongBits(other.anomalyDetectionThreshold))
      return false;
    if (dataAvailability == null) {
      if (other.dataAvailability != null)
        return false;
    } else if (!dataAvailability.equals(other.dataAvailability))
      return false;
    if (exlusionRange == null) {
      if (other.exlusionRange != null)
        return false;
    } else if (!exlusionRange.equals(other.exlusionRange))
      return false;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    if (isPercentageMetric != other.isPercentageMetric)
      return false;
    if (markovChain == null) {
      if (other.markovChain != null)
        return false;
    } else if (!markovChain.equals(other.markovChain))
      return false;
    if (repeatedValues == null) {
      if (other.repeatedValues != null)
        return false;
    } else if (!repeatedValues.equals(other.repeatedValues))
      return false;
    if (trainingWindow == null) {
      if (other.trainingWindow != null)
        return false;
    } else if (!trainingWindow.equals(other.trainingWindow))
      return false;
    if (windowSize != other.windowSize)
      return false;
    return true;
  }

  @Override
  public final Map<T, Double> getDataAvailability() {
    // Returns a read-only view rather than a copy, so later changes to the map passed to
    // setDataAvailability show through this view.
    return Collections.unmodifiableMap(dataAvailability);
  }

  @Override
  public final void setDataAvailability(Map<T, Double> dataAvailability) {
    // The caller's map is stored by reference and is not copied.
    this.dataAvailability = dataAvailability;
  }

  @Override
  public final SerProxy getSerializationProxy() {
    return new FlatLineModel$SerializationProxy<>(this);
  }
}
