/*
 * Builds the preprocessing transform for one finite-domain series. It takes the whole stored
 * series rather than a window cut, turns it into a list, and sizes an availability filter from the
 * training window, start time and threshold. It then trains a fixed chain of availability,
 * flat-data, negative-value and pegged-data filters on that list. It returns null when the series
 * is absent.
 */
package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.filter.DataAvailabilityFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.FlatDataFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.NegativeValueFilter;
import com.ibm.research.time_series.ml.analytics.transform.peg.PeggedDataFilter;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing$PreprocessingChainBuilder;
import com.ibm.research.time_series.ml.data.UtilsData;

import java.util.List;

final class FiniteDomainPreprocessingTransformTrainer<T> implements PreprocessingTransformTrainer<T> {

	private static final long serialVersionUID = -8383474884266511759L;
	
	private final FiniteDomainPreprocessingTransformTrainerParameters parameters;

	public FiniteDomainPreprocessingTransformTrainer(final FiniteDomainPreprocessingTransformTrainerParameters parameters) {
		this.parameters = parameters;
	}
	
	@Override
	public final PointwiseTransform<Observation<Double>, Observation<Double>> train(final T id, final long trainingStartTime, final BoundMultiTimeSeries<T, Double> trainingSeries) {
		final BoundTimeSeries<Double> trainingData;
		if ((trainingData = trainingSeries.get(id)) == null) {
			return null;
		}
		final List<Observation<Double>> result;
		// A series that already implements List is used as is; any other series is converted with
		// UtilsData.asList.
		if (trainingData instanceof List<?>) {
			result = (List<Observation<Double>>) trainingData;
		} else {
			result = UtilsData.asList(trainingData);
		}
		// Interval count for the availability filter, derived from the training window size, the
		// training start time and the configured availability threshold.
		final int count = UtilsAlgorithms.getDataAvailabilityThresholdIntervals(parameters.getTrainingWindowSize(), trainingStartTime, parameters.getDataAvailabilityThreshold());
		// The filters run in the order they are chained, and the whole chain is trained once on
		// the listed data. The pegged-data filter also receives the parameters and the start time.
		return new UtilsPreprocessing$PreprocessingChainBuilder().chain(new DataAvailabilityFilter(count)).chain(new FlatDataFilter()).chain(new NegativeValueFilter()).chain(new PeggedDataFilter(parameters, trainingStartTime)).train(result);
	}
}
