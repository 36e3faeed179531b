/*
 * Wraps a univariate trainer for a single KPI. It checks its arguments, returns null when the
 * storage has no series for the KPI, and otherwise lets the delegate train. If the resulting model
 * fails the anomaly count check, built from the fitting threshold, it is flagged as pruned in
 * place.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.pruning;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.fit.assess.AnomalyCountThresholdTest;
import com.ibm.research.time_series.ml.analytics.model.fit.assess.ModelAssessor;
import com.ibm.research.time_series.ml.analytics.model.fit.parameters.ModelFittingParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

/**
 * Delegates training to a {@link com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer} and prunes models created
 * using it such that, at the end of training, the returned model is marked as pruned
 * if it exceeds the anomaly count threshold.
 *
 * @param <T> the type of the inputs
 */
public final class UnivariateModelPruner<T> implements UnivariateModelTrainer<T> {
	private static final long serialVersionUID = 8544368702724832273L;

	private final UnivariateModelTrainer<T> delegate;
	private final ModelAssessor assessor;

	public UnivariateModelPruner(final ModelFittingParameters parameters, final UnivariateModelTrainer<T> delegate) {
		if(parameters == null) {
			throw new NullPointerException("The model pruning parameters cannot be null");
		} else if(delegate == null) {
			throw new NullPointerException("The delegate trainer cannot be null");
		}

		this.delegate = delegate;
		// Only the threshold is read from the parameters; the assessor built from it is reused for
		// every train call.
		assessor = new AnomalyCountThresholdTest(parameters.getModelFittingThreshold());
	}

	@Override
	public final String getModelName() {
		return delegate.getModelName();
	}

	@Override
	public final Model<T> train(final T kpi, final PointwiseTransform<Observation<Double>, Observation<Double>> preprocessingTransform,
							    final long frequencyMicros, final BoundMultiTimeSeries<T, Double> storage) {
		// These checks run before the storage is touched or the delegate is called, so a null
		// argument fails here with a specific message.
		if(kpi == null) {
			throw new NullPointerException("The KPI ID cannot be null");
		} else if(preprocessingTransform == null) {
			throw new NullPointerException("The preprocessing transform cannot be null");
		} else if(storage == null) {
			throw new NullPointerException("The data store cannot be null");
		}

		// A KPI with no stored series short-circuits to null, and the delegate is never asked to
		// train on it.
		BoundTimeSeries ts = storage.get(kpi);

		if(ts == null) {
			return null;
		}

		Model<T> model = delegate.train(kpi, preprocessingTransform, frequencyMicros, storage);

		// A null result from the delegate is returned as is, with no assessment.
		if(model == null) {
			return null;
		}

		// The model is flagged rather than discarded, so callers still receive it and must check
		// its pruned state.
		if(!assessor.meetsCriteria(storage, model)) {
			model.setPruned();
		}

		return model;
	}
}
