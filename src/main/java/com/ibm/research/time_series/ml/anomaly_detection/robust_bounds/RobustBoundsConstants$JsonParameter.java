package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

/**
 * JSON parameter related to the robust bounds algorithm.
 */
public final class RobustBoundsConstants$JsonParameter {
}
