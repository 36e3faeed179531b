/*
 * Builder contract for fitting parameters. Both setters return the builder so calls can be
 * chained, and build() comes from the shared Builder interface.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.parameters;

import com.ibm.research.time_series.ml.analytics.util.Builder;

public interface ModelFittingParametersBuilder<T extends ModelFittingParameters> extends Builder<T> {
	ModelFittingParametersBuilder<T> setSystemModelFittingEnabled(boolean enabled);
	ModelFittingParametersBuilder<T> setSystemModelFittingThreshold(double threshold);
}
