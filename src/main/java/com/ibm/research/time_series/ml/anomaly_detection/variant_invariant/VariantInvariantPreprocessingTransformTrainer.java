/*
 * Builds the preprocessing transform for one keyed series of a multi-series. It looks up the
 * series for the key and copies it into a list. It then derives a data availability threshold,
 * counted in intervals, from the training window, the periodicity and the availability percentage,
 * and trains a two-stage chain on that list.
 */
package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.filter.DataAvailabilityFilter;
import com.ibm.research.time_series.ml.analytics.transform.z.ZTransformTrainer;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing$PreprocessingChainBuilder;
import com.ibm.research.time_series.ml.data.UtilsData;

import java.util.List;

/**
 * Preprocessing transform trainer of the variant invariant algorithm: after a data availability
 * check, the values are standardized (z-scores), which the model compares against its threshold.
 *
 * @param <T> The key class type
 */
final class VariantInvariantPreprocessingTransformTrainer<T> implements PreprocessingTransformTrainer<T> {
  private static final long serialVersionUID = -6408512291848315536L;

  private final VariantInvariantPreprocessingTransformTrainerParameters parameters;

  VariantInvariantPreprocessingTransformTrainer(final VariantInvariantPreprocessingTransformTrainerParameters parameters) {
    this.parameters = parameters;
  }

  @Override
  public final PointwiseTransform<Observation<Double>, Observation<Double>> train(final T id, final long periodicity, final BoundMultiTimeSeries<T, Double> data) {
    // A key with no series yields null instead of an exception, so callers must handle a null
    // transform.
    final BoundTimeSeries<Double> timeSeries = data.get(id);
    if (timeSeries == null) {
      return null;
    }

    final List<Observation<Double>> timeSeriesList = UtilsData.asList(timeSeries);

    // The interval count depends on the caller's periodicity as well as on the parameters, so the
    // same parameters can give different thresholds for series with different periodicities.
    final int thresholdIntervals = UtilsAlgorithms.getDataAvailabilityThresholdIntervals(this.parameters.getTrainingWindowSize(),
        periodicity, this.parameters.getDataAvailabilityThreshold());

    // The availability filter is chained ahead of the z-transform trainer, so it handles the list
    // before the z-transform is trained.
    return new UtilsPreprocessing$PreprocessingChainBuilder()
        .chain(new DataAvailabilityFilter(thresholdIntervals))
        .chain(new ZTransformTrainer())
        .train(timeSeriesList);
  }
}
