/*
 * Trains the preprocessing transform for one key by running its whole training series through a
 * fixed chain of availability, flatness and distinct-value filters, extreme-value removal, peg,
 * spike and seasonal transform trainers. When the chain yields no transform, it returns a
 * PassThroughTransform, which RobustBoundsModelTrainer takes as the signal to build only the plain
 * percentile model.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.trainer.PreprocessingTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.filter.DistinctValueCountFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.FineGrainedDataAvailabilityAndRangeFilter;
import com.ibm.research.time_series.ml.analytics.transform.filter.FlatDataFilter;
import com.ibm.research.time_series.ml.analytics.transform.outlier.ExtremeValueRemovalTransform;
import com.ibm.research.time_series.ml.analytics.transform.peg.PegTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.season.AllSeasonalTransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.spike.SpikeRemovalTransformTrainer;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing$PreprocessingChainBuilder;
import com.ibm.research.time_series.ml.data.UtilsData;

import java.util.List;

final class RobustBoundsPreprocessingTransformTrainer<T> implements PreprocessingTransformTrainer<T> {
	private static final long serialVersionUID = -3859064471898300346L;
	private final RobustBoundsPreprocessingTransformTrainerParameters parameters;
	/**
	 * Built once in the constructor and reused by every train call, unlike the per-call stages of
	 * the chain.
	 */
	private final PointwiseTransform<Observation<Double>, Observation<Double>> extremeValueRemover;
		
	public RobustBoundsPreprocessingTransformTrainer(RobustBoundsPreprocessingTransformTrainerParameters parameters) {
		this.parameters = parameters;
		this.extremeValueRemover = new ExtremeValueRemovalTransform(parameters); 
	}
	
	@Override
	public final PointwiseTransform<Observation<Double>, Observation<Double>> train(T id,
			long currentTime,
			BoundMultiTimeSeries<T, Double> data) {
		
		BoundTimeSeries timeSeries;
		// An absent key yields null, not a pass-through transform.
		if( (timeSeries = data.get(id)) == null ) return null;
		
		// A series that is already a List is used as is; any other series is materialized first.
		List<Observation<Double>> trainingDataList = timeSeries instanceof List ? 
				(List<Observation<Double>>) timeSeries : UtilsData.asList(timeSeries);
		
		// The availability threshold is a percentage of the window. Example: window 10080 and
		// threshold 50 give 10080 * 50 * 0.01 = 5040.
		long minimumDataConsidered = (long) (this.parameters.getTrainingWindowSize() * this.parameters.getDataAvailabilityThreshold() * 0.01);
		// Stages are chained in this order, and the flat-data and distinct-value checks run again
		// after spike removal and after the seasonal stage.
		PointwiseTransform<Observation<Double>, Observation<Double>> transform = 
			new UtilsPreprocessing$PreprocessingChainBuilder()
				.chain(new FineGrainedDataAvailabilityAndRangeFilter(currentTime, minimumDataConsidered, (float) this.parameters.getDataAvailabilityThreshold()))
				.chain( new FlatDataFilter(this.parameters) )
				.chain( new DistinctValueCountFilter(10) )
				.chain( this.extremeValueRemover)
				.chain(new PegTransformTrainer(this.parameters, currentTime))
				.chain(new SpikeRemovalTransformTrainer(this.parameters))
				.chain(new FlatDataFilter(this.parameters) )	
				.chain(new DistinctValueCountFilter(10))
				.chain(new AllSeasonalTransformTrainer(this.parameters, currentTime))								
				.chain(new DistinctValueCountFilter(10)) // this will ensure that the seasonal transform worked
			.train(trainingDataList);
	
		// The null result becomes a pass-through transform so the model trainer can test for it
		// with instanceof.
		if( transform == null ) {
			return new PassThroughTransform<>();
		}else{
			return transform;
		}	
	} 	
	
}
