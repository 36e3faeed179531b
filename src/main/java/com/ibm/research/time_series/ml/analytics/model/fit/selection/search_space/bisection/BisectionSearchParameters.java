/*
 * Read-only, serializable settings for a bisection search: the parameter interval, an iteration
 * cap and a convergence tolerance.
 */
package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space.bisection;

import com.google.common.collect.Range;

import java.io.Serializable;

public interface BisectionSearchParameters extends Serializable {
    Range<Double> getParameterRange();

    int getMaximumIterations();

    double getTolerance();
}
