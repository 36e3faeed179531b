/*
 * Builder that can be seeded from an existing parameters object through setParameters.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.parameters;

import com.ibm.research.time_series.ml.analytics.util.Builder;

public interface ParametersBuilder<T> extends Builder<T> {

	public ParametersBuilder<T> setParameters(final T parameters);
}
