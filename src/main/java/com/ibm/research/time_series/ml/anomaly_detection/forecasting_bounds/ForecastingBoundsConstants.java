/*
 * Has no members; the private constructor only prevents instantiation.
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

public final class ForecastingBoundsConstants {
	private ForecastingBoundsConstants() {
		// block instantiation
	}
}
