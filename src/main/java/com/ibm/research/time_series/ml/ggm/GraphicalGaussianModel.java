package com.ibm.research.time_series.ml.ggm;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.util.Arrays;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

/**
 * Code to perform a graphical analysis on a multi-time series. The idea being each time-series
 * is a graph node and the weight of the edge between time series A and B is determined by
 * applying some function to the two time series
 */
public class GraphicalGaussianModel {


    /**
     * @param mts       Multi-time series passed in as the input
     * @param operator  Join operator between time series for building the edge weights
     * @param numPrinc  Number of principal components to use (from Singular Value Decomposition)
     * @param threshold Absolute value (abs(edge weight)) cutoff for binarization (elements below
     *                  this value are set to 0.0, while those above are set to 1.0
     * @return a {@link RealMatrix} of the binarized graph
     */
    public static RealMatrix compute(MultiTimeSeries<Integer, Double> mts,
                                     BinaryReducer<Double, Double, Double> operator,
                                     int numPrinc,
                                     double threshold) {

        RealMatrix cm = CovarianceMatrix.compute(mts, operator);
        return compute(cm, numPrinc, threshold);
    }


    /**
     * @param covarianceMatrix matrix to decompose
     * @param numPrinc         Number of principal components to use (from Singular Value Decomposition)
     * @param threshold        Absolute value (abs(edge weight)) cutoff for binarization (elements below
     *                         this value are set to 0.0, while those above are set to 1.0
     * @return a {@link RealMatrix} of the binarized graph
     */
    public static RealMatrix compute(RealMatrix covarianceMatrix,
                                     int numPrinc,
                                     double threshold) {
        SingularValueDecomposition svd = new SingularValueDecomposition(covarianceMatrix);
        return compute(svd, numPrinc, threshold);
    }

    public static RealMatrix compute(SingularValueDecomposition svd,
                                     int numPrinc,
                                     double threshold) {
        RealMatrix u = svd.getU();

        // Copied so that zeroing entries cannot alter the S held by svd.
        RealMatrix s = svd.getS().copy();

        RealMatrix vt = svd.getVT();

        // Remove the smaller singular values
        for (int i = numPrinc; i < s.getColumnDimension(); i++) {
            // SVD orders singular values from largest to smallest, so this keeps the first
            // numPrinc. If numPrinc is at least the dimension, nothing is removed. If numPrinc is
            // 0 or less, every value is removed and the product is all zeros.
            s.setEntry(i, i, 0.0);
        }
        // U·S·Vᵀ with the truncated S is the rank-numPrinc approximation of the covariance matrix.
        RealMatrix result = u.multiply(s).multiply(vt);
        return binarize(result, threshold);
    }

    /**
     * Binarize a {@link RealMatrix} using the specified threshold. Elements less that the threshold
     * will be set to 0 and those equal or greater than it will be set to 1
     * @param matrix the {@link RealMatrix} to binarize
     * @param threshold cutoff applied to the absolute value of each element
     * @return the modified input matrix
     */
    public static RealMatrix binarize(RealMatrix matrix, double threshold) {

        for (int i = 0; i < matrix.getRowDimension(); i++) {
            for (int j = 0; j < matrix.getColumnDimension(); j++) {
                double val = matrix.getEntry(i, j);
                // The absolute value is compared, so strong negative weights also become 1. A
                // value exactly at the threshold becomes 1.
                if (Math.abs(val) >= threshold) {
                    val = 1.0f;
                } else {
                    val = 0.f;
                }
                matrix.setEntry(i, j, val);
            }
        }

        // The argument itself is overwritten and returned; no new matrix is created.
        return matrix;
    }

    public static void main(String[] args) {
        TimeSeries<Double> t1 = TimeSeries.list(Arrays.asList(1.0, 2.0, 3.0));
        TimeSeries<Double> t2 = TimeSeries.list(Arrays.asList(3.0, 4.0, 5.0));
        TimeSeries<Double> t3 = TimeSeries.list(Arrays.asList(6.0, 5.0, 4.0));
        MultiTimeSeries<Integer, Double> mts = MultiTimeSeries.fromTimeSeriesList(Arrays.asList(t1, t2, t3));
        RealMatrix ret = compute(mts, MathReducers.correlation(), 1, 0.9);
        System.out.println(ret);

    }
}
