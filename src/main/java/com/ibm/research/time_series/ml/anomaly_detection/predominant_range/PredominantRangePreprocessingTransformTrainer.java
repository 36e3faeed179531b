/*
 * Builds the preprocessing transform for one series of a multi-series. It looks the series up by
 * id, takes the time span between its bounds, and uses that span to derive an availability
 * threshold. It then chains a data availability filter, a pegged data filter and a not-flat data
 * filter, and trains the chain on the series' observations. It returns null instead of a transform
 * when the input is null, empty, or has no series for the id.
 */
package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.filter.DataAvailabilityFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.NotFlatDataFilter;
import com.ibm.research.time_series.ml.analytics.transform.peg.PeggedDataFilter;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing$PreprocessingChainBuilder;
import com.ibm.research.time_series.ml.data.TimeRange;
import com.ibm.research.time_series.ml.data.UtilsData;

import java.util.List;

/**
 * A time series pre-processing model trainer for the predominant range outlier detection algorithm.
 * 
 *
 */
final class PredominantRangePreprocessingTransformTrainer<T> implements PreprocessingTransformTrainer<T>
{
	/**
	 * Serialization version UID
	 */
	private static final long serialVersionUID = -4397222467152900085L;
	/**
	 * Supplies the training window size and the data availability threshold, and is also passed as
	 * a whole to the pegged data filter.
	 */
	private final PredominantRangePreprocessingTransformTrainerParameters parameters;
	
	public PredominantRangePreprocessingTransformTrainer(final PredominantRangePreprocessingTransformTrainerParameters parm)
	{
		this.parameters = parm;
	}
	
	@Override
	public final PointwiseTransform<Observation<Double>, Observation<Double>> train(final T id, final long baseline, final BoundMultiTimeSeries<T, Double> data)
	{
		//
		// Transform training instances and compute length of the data based on timeseries duration.
		 
		if(data == null)
			return null;
		
		if(data.isEmpty())
			return null;
		
		final BoundTimeSeries<Double> ts = data.get(id);
		
		if(ts == null)
			return null;
		
		// The validity range covers the series' lower to upper bound.
		final TimeRange validity = new TimeRange(ts.getLowerBound(), ts.getUpperBound());
		
		// len is the time span of those bounds, not the number of observations; both the
		// availability threshold and the pegging filter are scaled by it.
		final long len = validity.getSpan(); 
		
		final BoundTimeSeries<Double> x = data.get(id);
		
		if(x == null)
			return null;
			 
		// A series that already implements List is cast and used as it is; any other series is
		// converted with UtilsData.asList.
		final List<Observation<Double>> train = x instanceof List ? (List<Observation<Double>>)x : UtilsData.asList(x);	
		
		//
		// Instantiates the three pre-processing filters:
		//
		// * Data availability filtering.
		// * Anomaly admissibility / pegging filtering.
		// * Non-flat data filtering.
		
		final int rho = UtilsAlgorithms.getDataAvailabilityThresholdIntervals(parameters.getTrainingWindowSize(), len, parameters.getDataAvailabilityThreshold());
		
		// The filters are added in the order availability, pegging, not-flat. The assembled chain
		// is trained on the observation list, and the result is returned as the pointwise
		// transform.
		return (new UtilsPreprocessing$PreprocessingChainBuilder()).
				chain(new DataAvailabilityFilter(rho)).
				chain(new PeggedDataFilter(parameters, len)).
				chain(new NotFlatDataFilter()).
				train(train);
	}
}
