package com.ibm.research.time_series.ml.analytics.model.fit.selection.anomaly_detection_threshold;

import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.ModelSelector;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.ParameterValueSearcher;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.AnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableAnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.util.Builder;

/**
 * Selector that generically selects the ideal anomaly detection threshold to use given a model builder type, via a
 * configurable search strategy.
 *
 * @param <T> the type of the inputs
 * @param <B> the type of the builder
 */
public final class AnomalyDetectionThresholdSelector<T, B extends Builder<Model<T>> & ConfigurableAnomalyDetectionThreshold<B>> extends ModelSelector<T, AnomalyDetectionThreshold> {
	/**
	 * Every candidate is built from this one builder, with only the threshold set anew.
	 */
	private final B modelBuilder;

	/**
	 * Construct a ModelSelector using the given parameter searcher strategy, and builder.
	 *
	 * @param parameterSearcher the strategy to use to search for the ideal anomaly detection threshold
	 * @param modelBuilder the builder to use to create new models with different anomaly detection threshold values
	 */
	public AnomalyDetectionThresholdSelector(final ParameterValueSearcher<T, AnomalyDetectionThreshold> parameterSearcher, final B modelBuilder) {
		// The superclass checks the searcher first, so a null searcher throws before the builder
		// is checked.
		super(parameterSearcher);

		if(modelBuilder == null) {
			throw new NullPointerException("The model builder cannot be null");
		}

		this.modelBuilder = modelBuilder;
	}

	@Override
	protected final Model<T> getModel(final AnomalyDetectionThreshold param) {
		// Only the numeric threshold is taken from param; any other state it carries is ignored.
		return modelBuilder.setAnomalyDetectionThreshold(param.getAnomalyDetectionThreshold()).build();
	}
}
