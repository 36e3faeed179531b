package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.ml.analytics.math.MathConstants;

/**
 * Default values for the robust bounds algorithm.
 */
public final class RobustBoundsConstants$DefaultValue {

	/**
	 * Package-private, so only classes in this package read this default.
	 */
	static final double DEFAULT_GAMMA = MathConstants.GAMMA;
}
