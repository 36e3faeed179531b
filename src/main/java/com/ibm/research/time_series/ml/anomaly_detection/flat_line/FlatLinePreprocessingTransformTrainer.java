/*
 * Builds the preprocessing chain applied to one series before flat line training. It looks the
 * series up by id and returns null when it is absent. Otherwise it trains a chain whose only step
 * is a data availability filter. The filter's interval count comes from the training window size,
 * the current time and the configured availability threshold.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.filter.DataAvailabilityFilter;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing$PreprocessingChainBuilder;
import com.ibm.research.time_series.ml.data.UtilsData;

import java.util.List;

/**
 * Preprocessing transform trainer for preprocessing data used in model training.
 *
 * @param <T> The key class type
 */
final class FlatLinePreprocessingTransformTrainer<T> implements PreprocessingTransformTrainer<T> {
  private static final long serialVersionUID = 3721817726303784878L;
  
  private final FlatLinePreprocessingTransformTrainerParameters parameters;

  public FlatLinePreprocessingTransformTrainer(FlatLinePreprocessingTransformTrainerParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public final PointwiseTransform<Observation<Double>, Observation<Double>> train(T id, long currentTime, BoundMultiTimeSeries<T, Double> data) {
    BoundTimeSeries<Double> timeSeries = data.get(id);
    if (timeSeries == null) {
      return null;
    }

    // A series that is already a List is used as it is. Any other series is converted, so the
    // chain can be trained on a list in both cases.
    List<Observation<Double>> timeSeriesList = (timeSeries instanceof List) ? (List<Observation<Double>>) timeSeries : UtilsData.asList(timeSeries);

    int thresholdIntervals = UtilsAlgorithms.getDataAvailabilityThresholdIntervals(parameters.getTrainingWindowSize(),
        currentTime, parameters.getDataAvailabilityThreshold());

    // Any extra preprocessing steps must be chained before train, because train receives the full
    // list and produces the finished transform.
    return new UtilsPreprocessing$PreprocessingChainBuilder()
        // initial process with dataAvailabilityFilter, other processes can be added here.
        .chain(new DataAvailabilityFilter(thresholdIntervals))
        // set training data
        .train(timeSeriesList);
  }
}
