package com.ibm.research.time_series.ml.analytics.schedule.task;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateTrainerWrapper;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.SortedMap;

/**
 * Default {@link TrainingTask} implementation training a multi-algorithm model on univariate data and combining
 * the trained models into a {@link CompositeModel}.
 * 
 * @param <I>	the type of identifier used to uniquely identify the time series used for training
 */
public final class DefaultUnivariateMultiAlgorithmsTrainingTask<I> implements TrainingTask<I> {

	/** The serial version UID of the class */
	private static final long serialVersionUID = -7707635513005818271L;
	
	private final I id;
	private final long aggregationInterval;
	private final SortedMap<String,UnivariateTrainerWrapper<I>> wrappers;
	private final BoundMultiTimeSeries<I, Double> trainingData;
	private final TimeRange longestRange;	
	
	/**
	 * Default constructor.
	 * 
	 * @param id 					the identifier of the time series that have to be used for training
	 * @param wrappers				a sorted map, where the keys are the base algorithm ids and the values are the
	 * 								wrappers for the given base training modules to use
	 * @param trainingData			the data to be used for training
	 * @param longestRange			the time range passed to the composite model
	 * @param aggregationInterval	the aggregation interval used for training
	 */
	public DefaultUnivariateMultiAlgorithmsTrainingTask(final I id, final SortedMap<String,UnivariateTrainerWrapper<I>> wrappers, final BoundMultiTimeSeries<I, Double> trainingData, final TimeRange longestRange, final long aggregationInterval){
		if(id == null){
			throw new NullPointerException("The id cannot be null");
		}
		
		if(trainingData == null){
			throw new NullPointerException("The data source cannot be null");
		}
		
		if(wrappers == null || wrappers.isEmpty()){
			throw new IllegalArgumentException("The univariate single algorithm wrapper map cannot be null or empty");
		}
		
		this.id = id;
		this.wrappers = wrappers;
		this.trainingData = trainingData;
		this.longestRange = longestRange;
		this.aggregationInterval = aggregationInterval;
	}
	
	@Override
	public final CompositeModel<Model<I>,I> call(){
	
		final CompositeModel<Model<I>,I> comp = new CompositeModel<>("compositeModel", longestRange, aggregationInterval);
		
		for(final String algorithm: wrappers.keySet()){
			final UnivariateTrainerWrapper<I> current = wrappers.get(algorithm);
			final PointwiseTransform<Observation<Double>,Observation<Double>> transform = current.getPreprocessingTrainer().train(id, aggregationInterval, trainingData);
			if(transform != null){
				final Model<I> trained = current.getModelTrainer().train(id, transform, aggregationInterval, trainingData);
				if(trained != null){
					comp.add(trained);
				}
			}
		}
		return comp;
	}

	
}
