/*
 * Declares no members besides a private constructor that blocks instantiation.
 */
package com.ibm.research.time_series.ml.anomaly_detection.flat_line;

public final class FlatLineConstants {
	
	private FlatLineConstants() {
		// Utility class
	}
}
