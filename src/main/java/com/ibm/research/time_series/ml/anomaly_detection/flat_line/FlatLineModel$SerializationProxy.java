/*
 * Holds the configuration of a flat line model so that serialization writes this holder instead of
 * the model, and builds a new model when it is read back. Only the constructor arguments and the
 * data availability map are copied. The transient state and value histories are not copied, so a
 * restored model starts detection with empty histories and a new delta transform.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Range;

/**
 * Serialization proxy for {@link FlatLineModel}.
 *
 * @param <T> the model id type
 */
final class FlatLineModel$SerializationProxy<T> implements SerProxy {
  private static final long serialVersionUID = -4065479535113279544L;
  
  private final T id;
  private final TimeRange trainingWindow;
  private final FiniteStateMarkovChain markovChain;
  private final int windowSize;
  private final double anomalyDetectionThreshold;
  private final Range<Double> exlusionRange;
  private final Set<Double> repeatedValues;
  private final boolean isPercentageMetric;
  private Map<T,Double> dataAvailability;
  
  FlatLineModel$SerializationProxy(FlatLineModel<T> model) {
    id = model.id;
    trainingWindow = model.trainingWindow;
    markovChain = model.markovChain;
    windowSize = model.windowSize;
    anomalyDetectionThreshold = model.anomalyDetectionThreshold;
    exlusionRange = model.exlusionRange;
    repeatedValues = model.repeatedValues;
    dataAvailability = model.dataAvailability;
    isPercentageMetric = model.isPercentageMetric;
  }

  @Override
  public final Object readResolve() {
    // The model is rebuilt through its public constructor, so the id, window and threshold checks
    // run again on the read data. Data availability is not a constructor argument, so it must be
    // set afterward.
    FlatLineModel<T> model = new FlatLineModel<>(id, trainingWindow, markovChain, windowSize, anomalyDetectionThreshold, exlusionRange, repeatedValues, isPercentageMetric);
    model.setDataAvailability(dataAvailability);
    return model;
  }
}
