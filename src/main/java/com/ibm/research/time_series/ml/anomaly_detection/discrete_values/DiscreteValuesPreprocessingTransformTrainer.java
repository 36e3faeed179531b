/*
 * Builds the preprocessing transform for one series of a multi-series input by training a fixed
 * chain of five filters on that series' observations. Only the data availability filter depends on
 * the parameters, through the training window size, the availability threshold and the current
 * time. The other four filters use constants fixed here.
 */
package com.ibm.research.time_series.ml.anomaly_detection.discrete_values;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.filter.DataAvailabilityFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.DominantValueFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.ExtremeValueFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.IntegersOnlyFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.NotDistinctValueCountFilter;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing$PreprocessingChainBuilder;
import com.ibm.research.time_series.ml.data.UtilsData;

import java.util.List;

final class DiscreteValuesPreprocessingTransformTrainer<T>
    implements
    PreprocessingTransformTrainer<T> {

  private static final long serialVersionUID = 4682775766206941575L;

  private final DiscreteValuesPreprocessingTransformTrainerParameters parameters;

  public DiscreteValuesPreprocessingTransformTrainer(
      DiscreteValuesPreprocessingTransformTrainerParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public final PointwiseTransform<Observation<Double>, Observation<Double>> train(T id, long currentTime,
      BoundMultiTimeSeries<T, Double> multiTimeSeries) {

    // A missing series yields null rather than a transform, so callers must treat null as having
    // no preprocessing result.
    BoundTimeSeries timeSeries = multiTimeSeries.get(id);
    if (timeSeries == null) {
      return null;
    }

    // A series that already implements List is cast and used as is; any other series is converted
    // through UtilsData.asList.
    @SuppressWarnings("unchecked") 
    List<Observation<Double>> list = timeSeries instanceof List ? (List) timeSeries
        : UtilsData.asList(timeSeries);

    int requiredNumberOfIntervals = UtilsAlgorithms.getDataAvailabilityThresholdIntervals(
        parameters.getTrainingWindowSize(), currentTime,
        parameters.getDataAvailabilityThreshold());

    // The chain is trained once on the same list, with the filters in the order they are added
    // here. The numeric arguments are fixed and are not read from the parameters.
    return new UtilsPreprocessing$PreprocessingChainBuilder()
        .chain(new DataAvailabilityFilter(requiredNumberOfIntervals))
        .chain(new NotDistinctValueCountFilter(10))
        .chain(new IntegersOnlyFilter())
        .chain(new ExtremeValueFilter(1000.0))
        .chain(new DominantValueFilter(0.95))
        .train(list);
  }
}
