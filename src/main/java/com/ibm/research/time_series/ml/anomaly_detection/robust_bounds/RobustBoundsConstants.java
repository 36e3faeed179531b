package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

/**
 * Constants related to the robust bounds algorithm.
 */
public final class RobustBoundsConstants {

	/**
	 * The class holds only static members, so no instance is needed.
	 */
	private RobustBoundsConstants() {
		// Disables the default, public constructor
	}
}
