/*
 * Trains a per-series preprocessing chain for the forecasting-bounds algorithm. train takes one
 * id's series out of a multi-series batch and works out how many intervals the data-availability
 * filter needs. It then chains a data-availability filter, a flat-data filter and an extreme-value
 * remover, and trains the chain on the observations.
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.filter.DataAvailabilityFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.FlatDataFilter;
import com.ibm.research.time_series.ml.analytics.transform.outlier.ExtremeValueRemovalTransform;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing$PreprocessingChainBuilder;
import com.ibm.research.time_series.ml.data.UtilsData;

import java.util.List;

final class ForecastingBoundsPreprocessingTransformTrainer<T> implements
		PreprocessingTransformTrainer<T> {

	private final ForecastingBoundsPreprocessingTransformTrainerParameters parameters;
	private final PointwiseTransform<Observation<Double>, Observation<Double>> extremeValueRemover;

	public ForecastingBoundsPreprocessingTransformTrainer(
			final ForecastingBoundsPreprocessingTransformTrainerParameters parameters) {

		this.parameters = parameters;

		// Built once here, so the same remover instance is chained into the result of every train
		// call on this trainer.
		this.extremeValueRemover = new ExtremeValueRemovalTransform(parameters);

	}

	@Override
	public final PointwiseTransform<Observation<Double>, Observation<Double>> train(
			final T id,
			final long alertTime,
			final BoundMultiTimeSeries<T, Double> data) {

		BoundTimeSeries<Double> devSeries = data.get(id);

		// An id with no series yields null rather than an empty chain, so callers must check the
		// result.
		if (devSeries == null) {

			return null;

		}

		// Avoids a copy when the bound series already implements List; the cast is unchecked.
		final List<Observation<Double>> points = (devSeries instanceof List<?>) ? (List<Observation<Double>>) devSeries
				: UtilsData.asList(devSeries);

		final int slidingWindowThresholdDAInterval = UtilsAlgorithms.getDataAvailabilityThresholdIntervals(this.parameters.getTrainingWindowSize(), alertTime, this.parameters.getDataAvailabilityThreshold());

		return new UtilsPreprocessing$PreprocessingChainBuilder()
				.chain(new DataAvailabilityFilter(slidingWindowThresholdDAInterval))
				.chain(new FlatDataFilter(this.parameters))
				.chain(this.extremeValueRemover)
				.train(points);

	}

	private static final long serialVersionUID = -4397222467152900085L;

}
