/*
 * Declares chainable setters for the search limits, iteration cap and tolerance of bisection
 * search settings; each returns the builder so that calls can be chained before building.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection;

import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ParametersBuilder;

public interface BisectionSearchParametersBuilder<P extends BisectionSearchParameters>
        extends ParametersBuilder<P> {
    BisectionSearchParametersBuilder<P> setLowerSearchLimit(double lower);

    BisectionSearchParametersBuilder<P> setUpperSearchLimit(double upper);

    BisectionSearchParametersBuilder<P> setMaximumIterations(int maximumIterations);

    BisectionSearchParametersBuilder<P> setTolerance(double tolerance);
}
