/*
 * Builds a VariantInvariantModel for one series from the last training window of its data. train
 * takes the window that ends at the series' upper bound and counts its valid values against the
 * number of ticks the window should hold. It stores that ratio as the model's data availability,
 * alongside the configured threshold and the given preprocessing transform.
 */
package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.HashMap;
import java.util.Map;

/**
 * The trainer for the Variant Invariant algorithm.
 * 
 */
final class VariantInvariantModelTrainer<T> implements UnivariateModelTrainer<T> {
  private static final long serialVersionUID = -2215005410321816971L;
  private final VariantInvariantModelTrainerParameters parameters;
  
  VariantInvariantModelTrainer( final VariantInvariantModelTrainerParameters parameters ) {
    this.parameters = parameters;
  }
  
  @Override
  public final String getModelName() {
    return this.parameters.getModelName();
  }
  
  @SuppressWarnings("resource")
  @Override
  public final Model<T> train( final T id, final PointwiseTransform<Observation<Double>, Observation<Double>> preprocessingTransform, 
    final long timeTickInterval, final BoundMultiTimeSeries<T, Double> data 
  ) {
    // Returns null instead of a model when the series is absent, and also when the window subset
    // is null.
    if ( data.get(id) == null ) {
      return null;
    }
    final long upperBound = data.get(id).getUpperBound();
    // For example, an upper bound of 10000 with a window size of 3600 gives a lower bound of 6400.
    final long lowerBound = upperBound - this.parameters.getTrainingWindowSize();
    
    //Take the training window ending at the upper bound, inclusive on both ends
    final BoundTimeSeries<Double> trainingTimeSeries = data.get(id).subSet(lowerBound, true, upperBound, true);
    
    if ( trainingTimeSeries == null ) {
      return null;
    }
    else {
      //Calculate the data availability and create the data availability map
      final double dataAvailability = (1d * UtilsMath.getValidCount(UtilsObservation.asIterableValue(UtilsData.asList(trainingTimeSeries)))) /
        (this.parameters.getTrainingWindowSize() / timeTickInterval);
      final Map<T, Double> dataAvailabilityMap = new HashMap<T, Double>(1);
      dataAvailabilityMap.put(id, dataAvailability);
      
      //Return the new model
      final VariantInvariantModel<T> model = new VariantInvariantModel<T>(id, preprocessingTransform, this.parameters.getAnomalyDetectionThreshold(), 
        new TimeRange(trainingTimeSeries.getLowerBound(), trainingTimeSeries.getUpperBound()));
      model.setDataAvailability(dataAvailabilityMap);
      return model;
    }
  }
}
