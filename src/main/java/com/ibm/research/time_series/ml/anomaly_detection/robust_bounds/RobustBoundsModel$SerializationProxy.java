package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.Map;

import unnamed.RobustBoundsModelBuilder;

/**
 * A serialization proxy or efficiently storing an instance of a {@link RobustBoundsModel}.
 *
 * @param <T>
 * 		the type of the identifier of the metric
 */
final class RobustBoundsModel$SerializationProxy<T> implements SerProxy {


	/**
	 * This proxy is the form actually written to streams; changing this value makes stored models
	 * unreadable.
	 */
	private static final long serialVersionUID = 2625740441649432126L;

	/**
	 * The identifier of the metric that the model relates to.
	 */
	private final T id;

	/**
	 * The transformation to apply to the primary metric data if any
	 */
	private final PointwiseTransform<Observation<Double>, Observation<Double>> preprocessingTransform;

	private final SeasonalDispersionModel seasonalDispersionModel;

	private final double historicalMin;

	private final double historicalMax;

	private final double maxAnomalyDetectionThreshold;

	private final double anomalyDetectionThreshold;

	private final TimeRange trainingWindow;

	private final boolean isPruned;

	private final Map<T, Double> dataAvailability;
	
	private final Boolean simpleModelForWeekdays;

	private final CompositePercentile compositePercentile;


	/**
	 * A simple constructor that copies an existing instance.
	 *
	 * @param model
	 * 		an existing instance of a robust bounds model
	 */
	RobustBoundsModel$SerializationProxy(final RobustBoundsModel<T> model) {
		this.id = model.id;
		this.preprocessingTransform = model.preprocessingTransform;
		this.seasonalDispersionModel = model.seasonalDispersionModel;
		this.historicalMin = model.historicalMin;
		this.historicalMax = model.historicalMax;
		this.anomalyDetectionThreshold = model.anomalyDetectionThreshold;
		this.maxAnomalyDetectionThreshold = model.maxAnomalyDetectionThreshold;
		this.trainingWindow = model.trainingWindow;
		this.isPruned = model.isPruned;
		// The map reference is shared with the model, not copied.
		this.dataAvailability = model.dataAvailability;
		this.simpleModelForWeekdays = model.simpleModelForWeekdays;
		// The percentile is kept only when the flag is set, matching the condition under which
		// readResolve restores it.
		if(simpleModelForWeekdays != null && model.compositePercentile != null){
			this.compositePercentile = model.compositePercentile;
		}else{
			this.compositePercentile = null;
		}
}

	/**
	 * Gets an immutable instance of a model constructed from the elements in this proxy. However if the model has already been pruned, a pruned model
	 * is created
	 *
	 * @return an instance of a model based on the information in this proxy
	 */
	@Override
	public final Object readResolve() {
		// Rebuilding through the builder sends deserialized models down the same construction path
		// as new ones.
		final RobustBoundsModelBuilder<T>  builder = 
				new RobustBoundsModelBuilder<T>(this.id, this.preprocessingTransform, this.seasonalDispersionModel, this.historicalMin, this.historicalMax, this.maxAnomalyDetectionThreshold,
						this.trainingWindow, this.isPruned);
		
		builder.perModelScores = dataAvailability;
		RobustBoundsModelBuilder<T> anomalyDetectionThreshold = builder.withAnomalyDetectionThreshold(this.anomalyDetectionThreshold);
		// Without both values, withPercentile is never called, so the rebuilt model takes the
		// builder's settings for them.
		if(simpleModelForWeekdays != null && compositePercentile != null){
			anomalyDetectionThreshold.withPercentile(simpleModelForWeekdays, compositePercentile);
		}
		return anomalyDetectionThreshold.createModel();
	}
}
