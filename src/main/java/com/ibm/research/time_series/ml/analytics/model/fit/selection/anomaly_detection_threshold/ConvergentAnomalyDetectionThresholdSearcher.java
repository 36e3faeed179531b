package com.ibm.research.time_series.ml.analytics.model.fit.selection.anomaly_detection_threshold;

import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.fit.UtilsModelFitting;
import com.ibm.research.time_series.ml.analytics.model.fit.parameters.ModelFittingParameters;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.ParameterValueSearcher;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.ConvergentSearchMethod;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.ConvergentSearchWithInitialValue;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection.BisectionMethodSearch;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection.BisectionSearchParameters;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.AnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableAnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.util.Builder;

import java.util.Set;

import unnamed.AnomalyDetectionThresholdBuilder;

/**
 * Converges on an anomaly detection threshold that ensures that the percentage of anomalous data points (i.e.,
 * observations whose anomaly score is equal to or higher than the anomaly detection thresholds) is less
 * than or equal to <code>maxAnomalyProportion</code>.
 *
 * @param <T> the type of the inputs in the time series
 * @param <P> the type of the builder's return value
 * @param <B> the type of the builder
 */
public final class ConvergentAnomalyDetectionThresholdSearcher<T, P extends AnomalyDetectionThreshold, B extends Builder<P> & ConfigurableAnomalyDetectionThreshold<B>> implements ParameterValueSearcher<T, AnomalyDetectionThreshold> {
	/**
	 * Read from getModelFittingThreshold, i.e. the largest allowed share of anomalous points.
	 */
	private final double maxAnomalyProportion;
	private final ConvergentSearchWithInitialValue<Double, Double> searchStrategy;

	private final B modelBuilder;
	/**
	 * Fixed by the first feedback call; every later candidate must have an equal input set.
	 */
	private Set<T> candidateInputs;
	/**
	 * -1 means the count limit has not been computed yet. It is set once, on the first feedback
	 * call.
	 */
	private int anomalyCountThreshold = -1;

	/**
	 * Set only on the first run, when the initial threshold already keeps the anomaly count within
	 * the limit.
	 */
	private boolean selectionComplete = false;
	/**
	 * Null until next() is first called; feedback refuses to run before that.
	 */
	private Double lastThreshold = null;

	/**
	 * @param parameters the model fitting parameters, which are used to obtain
	 * the maximum proportion of outliers for determining the anomaly detection threshold
	 * value
	 * @return a new searcher using a {@link BisectionMethodSearch}
	 * to search for the anomaly detection threshold value
	 */
	public static final <T, P extends AnomalyDetectionThreshold & BisectionSearchParameters & ModelFittingParameters> ParameterValueSearcher<T, AnomalyDetectionThreshold> newBisectionSearch(final P parameters) {
		// The parameters object supplies the initial threshold and the bisection settings, and is
		// also passed as the fitting parameters.
		final AnomalyDetectionThresholdBuilder builder = new AnomalyDetectionThresholdBuilder(parameters.getAnomalyDetectionThreshold());
		final ConvergentSearchMethod<Double, Double> convergentSearchMethod = new BisectionMethodSearch(parameters);

		// The builder here produces AnomalyDetectionThreshold values, not models.
		return new ConvergentAnomalyDetectionThresholdSearcher<>(parameters, parameters.getAnomalyDetectionThreshold(), convergentSearchMethod, builder);
	}

	/**
	 * Construct a new ConvergentAnomalyDetectionThresholdSearcher.
	 *
	 * @param ruleGeneratorParameters the parameters for the model fitting procedure
	 * @param initialThresholdValue the initial value for the anomaly detection threshold
	 * @param convergentSearchMethod the method to use for converging on a good anomaly detection threshold value
	 * @param modelBuilder the builder that generates the models (with varying anomaly detection thresholds) that will be evaluated during the search process
	 */
	public ConvergentAnomalyDetectionThresholdSearcher(final ModelFittingParameters ruleGeneratorParameters, final double initialThresholdValue, final ConvergentSearchMethod<Double, Double> convergentSearchMethod, final B modelBuilder) {
		if(ruleGeneratorParameters == null) {
			throw new NullPointerException("The model fitting parameters cannot be null");
		} else if(modelBuilder == null) {
			throw new NullPointerException("The builder cannot be null");
		}

		this.maxAnomalyProportion = ruleGeneratorParameters.getModelFittingThreshold();
		this.searchStrategy = new ConvergentSearchWithInitialValue<>(initialThresholdValue, convergentSearchMethod);
		this.modelBuilder = modelBuilder;
	}

	@Override
	public final boolean hasNext() {
		// A search that has started, has not converged and has no more values throws rather than
		// ending iteration quietly. This check comes before the completion check.
		if(!searchStrategy.isFirstRun() && !searchStrategy.isConverged() && !searchStrategy.hasNext()) {
			throw new IllegalStateException("The search algorithm did not converge");
		} else if(selectionComplete || searchStrategy.isConverged()) {
			return false;
		}

		// Otherwise, iteration continues while the strategy still offers values.
		return searchStrategy.hasNext();
	}

	@Override
	public final AnomalyDetectionThreshold next() {
		// next() does not consult hasNext(), so callers must check it first.
		if(selectionComplete) {
			throw new IllegalStateException("Threshold selection is complete, no further values are available");
		}

		lastThreshold = searchStrategy.next();

		// Each call returns a fresh threshold object carrying the latest candidate value.
		return modelBuilder.setAnomalyDetectionThreshold(lastThreshold).build();
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException("Removal is not allowed");
	}

	@Override
	public final void feedback(final BoundMultiTimeSeries<T, Double> multiTimeSeries, final Model<T> model) {
		if(lastThreshold == null) {
			throw new IllegalStateException("Must call next() before providing feedback");
		}

		// The count limit is derived from the first model's inputs. A later candidate with
		// different inputs would be measured against a limit that does not fit it, so it is
		// rejected.
		if(anomalyCountThreshold == -1) {
			candidateInputs = model.getInputs();
			anomalyCountThreshold = UtilsModelFitting.getAnomalyCountThreshold(multiTimeSeries, candidateInputs, maxAnomalyProportion);
		} else if(!model.getInputs().equals(candidateInputs)) {
			throw new RuntimeException("The set of KPIs from the current candidate model is different from that of the previous one.");
		}

		final int anomalyCount = UtilsModelFitting.getAnomalyCount(multiTimeSeries, model);

		if(searchStrategy.isFirstRun()) {
			// If the initial threshold already gives at most anomalyCountThreshold anomalies,
			// iteration stops after this one candidate.
			selectionComplete = (anomalyCount <= anomalyCountThreshold);
		}

		// Signed excess at lastThreshold: 12 anomalies against a limit of 8 gives 4.0 (too many),
		// and 5 against 8 gives -3.0 (within the limit). The update runs even when the selection
		// has just completed.
		searchStrategy.update(lastThreshold, (double) (anomalyCount - anomalyCountThreshold));
	}
}
