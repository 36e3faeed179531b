package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space;

/**
 * Describes a parameter search that iterates until some stopping condition has been met (i.e., convergence).
 * 
 * @param <I> the parameter type
 * @param <O> the output type
 */
public interface ConvergentSearchMethod<I, O> extends ParameterSearchSpace<I>
{
    /**
     * Updates the parameter search with the latest parameter and training metric.
     * <p>
     * {@link #update(Object, Object)} and {@link #next()} must be called in sync, i.e., the feedback must be provided
     * before the next parameter is requested.
     * 
     * @param parameter the parameter
     * @param metric the metric (e.g., fitness)
     */
    void update(I parameter, O metric);

    /**
     * Returns {@code true} iff the search has converged, which typically depends on both the quality of the metric and
     * the current state of the search.
     * 
     * @return a boolean that is {@code true} if the search has converged
     */
    boolean isConverged();
}
