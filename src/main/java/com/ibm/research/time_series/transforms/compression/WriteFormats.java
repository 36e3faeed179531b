/*
 * Static factories that build a write format for a file path: the regression and Gorilla formats
 * write Double series, and the change-point format is generic in the value type.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;

import unnamed.ChangePointCsvWriteFormat;
import unnamed.GorillaWriteFormat;
import unnamed.RegressionCsvWriteFormat;

public class WriteFormats {

    public static TimeSeriesWriteFormat<Double> regression(String path) {
        return new RegressionCsvWriteFormat(path);
    }

    public static <T> TimeSeriesWriteFormat<T> constant(String path) {
        return new ChangePointCsvWriteFormat<>(path);
    }

    public static TimeSeriesWriteFormat<Double> gorilla(String path) {
        return new GorillaWriteFormat(path);
    }
}
