package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space;

import java.util.Iterator;

/**
 * Describes a search over a parameter space.
 * 
 * @param <T> the parameter type
 */
public interface ParameterSearchSpace<T> extends Iterator<T> {}
