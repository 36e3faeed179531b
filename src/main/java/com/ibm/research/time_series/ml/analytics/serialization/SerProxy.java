/*
 * Serializable proxy whose readResolve returns the object to use instead.
 */
package com.ibm.research.time_series.ml.analytics.serialization;

import java.io.Serializable;

public interface SerProxy extends Serializable {
	Object readResolve();
}
