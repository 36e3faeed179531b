package com.ibm.research.time_series.transforms.transformers.math.utils;

/**
 * Which turning points to report: local maxima, local minima, or both.
 */
public enum Peaks {
    PEAK,
    TROUGH,
    PEAK_AND_TROUGH
}
