/*
 * Carries a finite domain model's fields through Java serialization and rebuilds a model from them
 * when read back. The constructor copies field references from a live model. readResolve calls the
 * model's constructor with the same values and then restores the data availability map.
 */
package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.google.common.collect.Range;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.Map;

final class FiniteDomainModel$SerializationProxy<T> implements SerProxy {

  private static final long serialVersionUID = -1671346068687283384L;

  private final T id;

  private final PointwiseTransform<Observation<Double>, Integer> preprocessingTransform;

  private final TimeRange trainingWindow;

  private final FiniteStateMarkovChain markovChain;

  private final Range<Double> domain;

  private final int historyLength;

  private final double anomalyDetectionThreshold;

  private final Map<T, Double> dataAvailability;

  private final int numOfEffectiveBins;

  private final double maxSeen;

  public FiniteDomainModel$SerializationProxy(FiniteDomainModel<T> model) {

    id = model.id;
    preprocessingTransform = model.preprocessingTransform;
    trainingWindow = model.trainingWindow;
    markovChain = model.markovChain;
    domain = model.domain;
    historyLength = model.historyLength;
    anomalyDetectionThreshold = model.anomalyDetectionThreshold;
    // Keeps the same map reference as the model rather than a copy.
    dataAvailability = model.dataAvailability;
    numOfEffectiveBins = model.numOfEffectiveBins;
    maxSeen = model.maxSeen;
  }

  @Override
  public Object readResolve() {

    // The model constructor starts a new empty history, and the suppression flag is not carried
    // here, so a restored model starts with both at their defaults.
    FiniteDomainModel<T> model =
        new FiniteDomainModel<>(id, preprocessingTransform, trainingWindow, markovChain,
            historyLength, anomalyDetectionThreshold, domain, numOfEffectiveBins, maxSeen);

    model.setDataAvailability(dataAvailability);

    return model;
  }
}
