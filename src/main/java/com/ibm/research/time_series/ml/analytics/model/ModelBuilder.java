package com.ibm.research.time_series.ml.analytics.model;

import com.ibm.research.time_series.ml.analytics.util.Builder;

/**
 * <p>StatisticalModel builder interface</p>
 */
public interface ModelBuilder<T> extends Builder<Model<T>>
{

}
