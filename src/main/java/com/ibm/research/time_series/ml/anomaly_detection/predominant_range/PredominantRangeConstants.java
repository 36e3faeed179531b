package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

/**
 * Declares no members beyond its private constructor.
 */
public final class PredominantRangeConstants {

    // Suppress Default Constructor For Noninstantiability
	private PredominantRangeConstants() {}

}
