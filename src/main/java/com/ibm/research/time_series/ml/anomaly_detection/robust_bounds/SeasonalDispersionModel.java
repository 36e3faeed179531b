/*
 * Serializable contract for a model that gives, per timestamp, an expected value, a range and a
 * maximum range.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import java.io.Serializable;

import org.apache.commons.lang3.tuple.Pair;

public interface SeasonalDispersionModel extends Serializable{

	Double getExpectedValue(long timestamp);
	
	Pair<Double,Double> getRange(long timestamp);
	
	Pair<Double,Double> getMaxRange(long timestamp);
}
