/*
 * Wraps a multivariate trainer and marks submodels as pruned after training. The delegate produces
 * a composite model. Each submodel is then checked against an anomaly count limit built from the
 * fitting threshold, and any that fail are flagged in place. The same composite object is
 * returned. The model name and executor service calls pass straight through to the delegate.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.pruning;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.fit.assess.AnomalyCountThresholdTest;
import com.ibm.research.time_series.ml.analytics.model.fit.assess.ModelAssessor;
import com.ibm.research.time_series.ml.analytics.model.fit.parameters.ModelFittingParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.MultivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delegates training to a {@link com.ibm.research.time_series.ml.analytics.model.trainer.MultivariateModelTrainer} and prunes models created
 * using it such that, at the end of training, the submodels of the returned composite model that
 * exceed the anomaly count threshold are marked as pruned.
 *
 * @param <T> the type of the inputs
 */
public final class MultivariateModelPruner<T> implements MultivariateModelTrainer<T> {
	private static final Logger logger = LogManager.getLogger(MultivariateModelPruner.class);

	private final MultivariateModelTrainer<T> delegate;
	private final ModelAssessor assessor;

	/**
	 * Both arguments are checked up front. Of the parameters, only the threshold is read, and only
	 * once, to build the assessor.
	 */
	public MultivariateModelPruner(final ModelFittingParameters parameters, final MultivariateModelTrainer<T> delegate) {
		if(parameters == null) {
			throw new NullPointerException("The model pruning parameters cannot be null");
		} else if(delegate == null) {
			throw new NullPointerException("The delegate trainer cannot be null");
		}

		this.delegate = delegate;
		// The assessor is fixed at construction, so changing the parameters object later has no
		// effect on this pruner.
		this.assessor = new AnomalyCountThresholdTest(parameters.getModelFittingThreshold());
	}

	@Override
	public final String getModelName() {
		return delegate.getModelName();
	}

	@Override
	public final CompositeModel<Model<T>, T> train(final Map<T, PointwiseTransform<Observation<Double>, Observation<Double>>> metricsToPreprocessingTransforms, final BoundMultiTimeSeries<T, Double> storage) {
		// Training happens entirely in the delegate. Pruning begins only after the delegate has
		// returned.
		CompositeModel<Model<T>, T> compositeModel = delegate.train(metricsToPreprocessingTransforms, storage);

		// A null result from the delegate is passed back unchanged, with no pruning and no log
		// entry.
		if(compositeModel == null) {
			return null;
		}

		logger.info(String.format("Pruning started for model %s", compositeModel.getName()));

		// Each submodel is assessed separately against the same storage. A failing one is flagged
		// rather than removed, so the composite keeps its full set of submodels.
		for(final Model<T> model: compositeModel) {
			if(!assessor.meetsCriteria(storage, model)) {
				model.setPruned();
			}
		}

		return compositeModel;
	}

	@Override
	public final void setExecutorService(final ExecutorService executorService) {
		// Only the delegate receives the executor. The pruning loop above runs on the thread that
		// calls train.
		delegate.setExecutorService(executorService);
	}
}
