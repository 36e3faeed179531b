package com.ibm.research.time_series.ml.ggm;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.BinaryReducer;

import java.util.Map;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Utility class for creating a {@link RealMatrix} based co-variance matrix
 * for a {@link MultiTimeSeries}
 */
public class CovarianceMatrix {
    /**
     * Compute the covariance matrix for the given {@link MultiTimeSeries}
     *
     * @param mts      Multi-time series to use as input
     * @param operator Join operator for the Cartesian join between multi time-series
     *                 passed in as a {@link BinaryReducer}
     * @return a {@link RealMatrix} covariance matrix (typically the compute method should
     * return a symmetric matrix - check with the operator)
     */
    public static RealMatrix compute(MultiTimeSeries<Integer, Double> mts,
                                     BinaryReducer<Double, Double, Double> operator) {
        // get the map from the time-series
        Map<Integer, TimeSeries<Double>> map = mts.getTimeSeriesMap();

        // create the co-variance
        double[][] array = new double[map.size()][map.size()];

        // add the entries by applying the operator
        for (Map.Entry<Integer, TimeSeries<Double>> entry : map.entrySet()) {
            // join the measures
            Map<Integer, Double> joinedMap = mts.reduce(g -> g.toTimeSeries().reduce(entry.getValue(), operator));

            // setup matrix
            for (Map.Entry<Integer, Double> pair : joinedMap.entrySet()) {
                // Series keys are used directly as row and column indices, so they must run
                // 0..n-1, where n is the number of series. Any other key throws
                // ArrayIndexOutOfBoundsException. The row is the outer series and the column is
                // each series reduced against it, so the result is symmetric only if the operator
                // is.
                array[entry.getKey()][pair.getKey()] = pair.getValue();
            }
        }

        // create the matrix and return
        return new Array2DRowRealMatrix(array, false);
    }
}
