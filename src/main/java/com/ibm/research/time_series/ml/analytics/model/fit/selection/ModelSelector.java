package com.ibm.research.time_series.ml.analytics.model.fit.selection;

import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.Model;

/**
 * Utility class for selecting a Model by enumerating values of the arbitrary parameter of type <code>P</code>.
 *
 * @param <T> type of the inputs
 * @param <P> type of the value used to parametrize model creation
 */
public abstract class ModelSelector<T, P> {
	private final ParameterValueSearcher<T, P> parameterSearcher;

	/**
	 * Construct a new ModelSelector.
	 *
	 * @param parameterSearcher the strategy to use to traverse the search space of the parameter
	 */
	public ModelSelector(final ParameterValueSearcher<T, P> parameterSearcher) {
		if(parameterSearcher == null) {
			throw new NullPointerException("The parameter selector cannot be null");
		}

		this.parameterSearcher = parameterSearcher;
	}

	/**
	 * Returns the final model selected using the given strategy.
	 *
	 * @param multiTimeSeries the multi-time series used to give feedback on each candidate model
	 * @return the final Model selected using the given strategy
	 */
	public final Model<T> select(final BoundMultiTimeSeries<T, Double> multiTimeSeries) {
		// Stays null if the searcher yields no value, so an empty search returns null.
		Model<T> model = null;

		// The result is the last candidate built before hasNext turns false. Each candidate is fed
		// back so the searcher can pick its next value.
		while(parameterSearcher.hasNext()) {
			model = getModel(parameterSearcher.next());

			// A null candidate aborts the selection with null, and no feedback is given for it.
			if(model == null) {
				return null;
			}

			parameterSearcher.feedback(multiTimeSeries, model);
		}

		return model;
	}

	protected abstract Model<T> getModel(final P param);
}
