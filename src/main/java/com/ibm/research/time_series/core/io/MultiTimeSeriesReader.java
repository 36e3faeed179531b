package com.ibm.research.time_series.core.io;

import java.io.Serializable;
import java.util.Map;

/**
 * The source of several keyed time series.
 */
public abstract class MultiTimeSeriesReader<K, T> implements Serializable {
	private static final long serialVersionUID = -7062585473474735283L;

	public abstract void close();

	/** one reader per key */
	public abstract Map<K, TimeSeriesReader<T>> populateMap();
}
