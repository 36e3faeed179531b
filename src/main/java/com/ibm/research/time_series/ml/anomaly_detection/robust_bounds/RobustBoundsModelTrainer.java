/*
 * Trains a model for one key from the most recent training window of its series. If preprocessing
 * produced only a pass-through transform, it returns a plain percentile model. Otherwise it fits
 * an upper and a lower weekly seasonal dispersion model on the transformed data and keeps
 * whichever has the lower error. Its anomaly threshold is either searched by bisection or read
 * from the parameters. If seasonal training or threshold selection fails, it returns the plain
 * model. A missing key or an empty window returns null.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.ParameterValueSearcher;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.anomaly_detection_threshold.AnomalyDetectionThresholdSelector;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.anomaly_detection_threshold.ConvergentAnomalyDetectionThresholdSearcher;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformedIterable;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsSeason;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing;
import com.ibm.research.time_series.ml.data.TimeRange;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.iterable.MissingDataFilter;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTimeZone;

import unnamed.RobustBoundsModelBuilder;

final class RobustBoundsModelTrainer<I> implements UnivariateModelTrainer<I>{
	private static final long serialVersionUID = 782266250322831448L;
	private static final Logger logger = LogManager.getLogger(RobustBoundsModelTrainer.class);
	private static final DateTimeZone utcZone = DateTimeZone.UTC;
	/**
	 * Supplies the window length, both threshold settings, the fitting switch and the
	 * baselines-only flag; the trainer only reads it.
	 */
	private final RobustBoundsModelTrainerParameters parameters;
	
	RobustBoundsModelTrainer(RobustBoundsModelTrainerParameters parameters) {
		this.parameters = parameters;
	}
	
	@Override
	public final String getModelName() {
		return this.parameters.getModelName();
	}

	@Override
	public final Model<I> train(I key, PointwiseTransform<Observation<Double>, Observation<Double>> transform, long trainingTimestamp, BoundMultiTimeSeries<I, Double> series) {		
		BoundTimeSeries timeSeries = series.get(key);
		if( timeSeries == null ) {
			return null;
		}
		long trainingWindowLen = this.parameters.getTrainingWindowSize();
		long trainingWindowEnd = timeSeries.getUpperBound();  
		// Example: upper bound 1000 and window size 300 give start 700; subSet below is inclusive
		// at both ends, so observations stamped 700 through 1000 are kept.
		long trainingWindowStart = trainingWindowEnd - trainingWindowLen;
	
		BoundTimeSeries usableTrainingData = series.get(key).subSet(trainingWindowStart, true, trainingWindowEnd, true);
		
		if( usableTrainingData == null ) {
			return null;
		}else {			
			
			// The recorded range uses the first and last observations actually present, which can
			// be narrower than the nominal start and end.
			TimeRange usableTrainingRange = new TimeRange(usableTrainingData.getLowerBound(), usableTrainingData.getUpperBound());
			
			List<Observation<Double>> usableTrainingDataList = UtilsData.asList(usableTrainingData);
			if( usableTrainingDataList.isEmpty() ) return null;
			// This value view is walked several times below (availability, maximum, minimum,
			// simple model), so it is built over the materialized list rather than the bound
			// series.
			Iterable<Double> valuePullingAdapter = UtilsObservation.asIterableValue(usableTrainingDataList);
			
			// no preprocessing was trained, so fall back to the simple model
			if( transform instanceof PassThroughTransform ) {
				return RobustBoundsModelTrainer.createSimpleModel(key, valuePullingAdapter, usableTrainingRange);
			}
				
			// Availability is stored under the single key and attached only at the end, and only
			// to the seasonal model.
			double currentDA = UtilsData.getDataAvailability(valuePullingAdapter, this.parameters.getTrainingWindowSize(), trainingTimestamp);
			
			
			Map<I, Double> trainingDataAvailability = new HashMap<>(1);			
			trainingDataAvailability.put(key, currentDA);	
			
			// The extremes come from the raw values, before the transform is applied.
			double maxTrainingData = UtilsMath.getMaximum(valuePullingAdapter);
			double minTrainingData = UtilsMath.getMinimum(valuePullingAdapter);

			// The same filtered, transformed iterable feeds both range trainers and both error
			// computations.
			MissingDataFilter filteredTrainingData = new MissingDataFilter(new TransformedIterable<>(transform, usableTrainingDataList));				
			
			MovingPercentileRange upperBoundInstance = new MovingPercentileRange(this.parameters, trainingTimestamp); 
			WeeklySeasonalDispersionModel upperBound = upperBoundInstance.transform(filteredTrainingData);
			// NaN marks a bound whose seasonal model came back null.
			double mse1 = Double.NaN;
			if( upperBound != null ) {
				mse1 = UtilsSeason.getMSE(filteredTrainingData, upperBound);
			}
				
			MovingPercentileRange lowerBoundInstance = new MovingPercentileRange(this.parameters, trainingTimestamp, false); 
			WeeklySeasonalDispersionModel lowerBound = lowerBoundInstance.transform(filteredTrainingData);
				
			double mse2 = Double.NaN;
			if( lowerBound != null ) {
				mse2 = UtilsSeason.getMSE(filteredTrainingData, lowerBound);
			}
		
			if( Double.isNaN(mse1) && Double.isNaN(mse2)) {
				// failed to train a season model
				return RobustBoundsModelTrainer.createSimpleModel(key, valuePullingAdapter, usableTrainingRange);
			}else{
				// create one model that handles both upper and lower bounds
				RobustBoundsModelBuilder<I> modelBuilder = null;
				// Keeps the bound with the smaller known error, and ties go to the lower bound.
				// For example, mse1=2.0 and mse2=1.5 pick the lower model, 1.5 and 1.5 also pick
				// it, and mse2=NaN picks the upper.
				if( Double.isNaN(mse2) == false && (Double.isNaN(mse1) || Double.compare(mse1, mse2) >= 0) ) {
					modelBuilder = new RobustBoundsModelBuilder<>(key, transform, lowerBound, minTrainingData, maxTrainingData, this.parameters.getMaximumAnomalyDetectionThreshold(), usableTrainingRange, this.parameters.shouldCreateBaselinesOnly());
				}else {
					modelBuilder = new RobustBoundsModelBuilder<>(key, transform, upperBound, minTrainingData, maxTrainingData, this.parameters.getMaximumAnomalyDetectionThreshold(), usableTrainingRange, this.parameters.shouldCreateBaselinesOnly());
				}
				
				
				// A null result means the transform carries no weekday information. Otherwise the
				// negated flag goes both to the UTC percentile filter and to the builder.
				Boolean isDataWeekday = UtilsPreprocessing.getWeekdayDAInfo(transform);
				if( isDataWeekday != null ) {
					CompositePercentile trainingPercentile = UtilsDate.filterDataIntoCompositePercentile(usableTrainingData, utcZone, !isDataWeekday ); 
					modelBuilder.withPercentile(!isDataWeekday, trainingPercentile);					
				}

				Model<I> toReturn;				
				if(this.parameters.isModelFittingEnabled()) {
					try {
						// The parameters double as bisection settings. The selector receives the
						// whole multi-series, not just the window.
						ParameterValueSearcher adtSearcher = ConvergentAnomalyDetectionThresholdSearcher.newBisectionSearch(this.parameters); 
						AnomalyDetectionThresholdSelector<I, RobustBoundsModelBuilder<I>> adtSelector = new AnomalyDetectionThresholdSelector<>(adtSearcher, modelBuilder);				 
						toReturn = adtSelector.select(series);										
					}catch( Exception e ) {
						// The cause is not logged; only the key and training range appear, at
						// debug level.
						logger.debug(String.format("Could not select threshold for KPI %s on training data %s", key, usableTrainingRange));
						return RobustBoundsModelTrainer.createSimpleModel(key, valuePullingAdapter, usableTrainingRange);
					}
						
				}else {
					toReturn = modelBuilder.withAnomalyDetectionThreshold(this.parameters.getAnomalyDetectionThreshold()).createModel();
				}
				
				
				// Reached only by seasonal models: SimpleRobustBoundsModel throws from
				// setDataAvailability, which is why every fallback above returns directly.
				toReturn.setDataAvailability(trainingDataAvailability);
				return toReturn;
			}			
		}
	}		

		
	private static Model createSimpleModel(Object key, Iterable<Double> usableTrainingData, TimeRange usableTrainingRange ){
		return new SimpleRobustBoundsModel<>(key, usableTrainingRange, usableTrainingData);
	}
	
}
