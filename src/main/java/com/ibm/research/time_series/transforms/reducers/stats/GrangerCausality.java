/*
 * Computes a Granger causality F-test on whether past x values improve a linear prediction of y
 * beyond y's own past. Both least-squares fits target y without its first lag values. The
 * restricted fit uses lagged y, and the unrestricted fit uses lagged x and y, each with a constant
 * column. Their residual sums of squares give the F statistic, its upper-tail p-value and the
 * unrestricted fit's R squared.
 */
package com.ibm.research.time_series.transforms.reducers.stats;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;

import org.apache.commons.math.distribution.FDistributionImpl;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

class GrangerCausality
extends BinaryReducer<Double, Double, GrangerTestResult> {
    private static final long serialVersionUID = -2307158544033237639L;

    private int lag; 

    public GrangerCausality(int lag) {
        if (lag <= 0) {
            throw new TSRuntimeException("lag should be 1 or greater:" + lag, new IllegalArgumentException());
        }
        this.lag = lag;
    }

    private GrangerTestResult testCausality(Segment<Double> xSegment, Segment<Double> ySegment) {
        try {
            if (lag <= 0) {
                throw new TSRuntimeException("lag should be 1 or greater:" + lag, new IllegalArgumentException());
            }
            double[] x = xSegment.stream().mapToDouble(Observation::getValue).toArray();
            double[] y = ySegment.stream().mapToDouble(Observation::getValue).toArray();
            OLSMultipleLinearRegression OLS1 = new OLSMultipleLinearRegression();
            OLSMultipleLinearRegression OLS2 = new OLSMultipleLinearRegression();
            // The intercept is turned off because lagMatrix already appends a column of ones.
            OLS1.setNoIntercept(true);
            OLS2.setNoIntercept(true);
            double[][] lag1Array = lagMatrix(lag, y);
            double[][] lag2Array = lagMatrix(lag, x, y);
            // The rows of lag2Array follow x's length, so if x and y differ in length the row
            // counts mismatch and newSampleData throws into the catch.
            int n = lag1Array.length;
            OLS1.newSampleData(dropLeading(lag, y), lag1Array);
            OLS2.newSampleData(dropLeading(lag, y), lag2Array);
            double[] res1 = OLS1.estimateResiduals();
            double[] res2 = OLS2.estimateResiduals();
            double tss1 = sumOfSquaredDeviations(dropLeading(lag, y));
            double ssr1 = sumOfSquares(res1);
            double ssr2 = sumOfSquares(res2);

            double numerator = (ssr1 - ssr2)/lag;
            // The denominator degrees of freedom are n - (2·lag + 1), the samples minus the
            // unrestricted model's coefficients. For example, lag 2 with 10 values gives 8 - 5 =
            // 3.
            double denominator = ssr2/(n - 2 * lag - 1);
            double fDoubleiff = numerator / denominator;
            // Takes the upper tail of F(lag, n - 2·lag - 1) at the statistic.
            double p_value = 1 - new FDistributionImpl(lag, n - 2 * lag - 1).cumulativeProbability(fDoubleiff);
            double rSquared = 1 - ssr2/tss1;

            GrangerTestResult result = new GrangerTestResult(fDoubleiff, rSquared, p_value);
            return result;
        } catch (Exception e) {
            // Any failure, such as a singular design or a too-short series, yields F 0, R squared
            // 0 and p-value 1.
            GrangerTestResult emptyTest = new GrangerTestResult(0, 0, 1);
            return emptyTest;
        }
    }

    private static double sumOfSquaredDeviations(double[] vals){
        double preResult = 0.0;
        double mean = StatUtils.mean(vals);
        for (double val : vals) {
            preResult = preResult + (val - mean) * (val - mean);
        }
        return preResult;
    }
    
    private static double[][] lagMatrix(int lag, double[]... series) {
        // Row k holds, for each series i, its values at times k..k+lag-1 in columns i·lag onward,
        // then 1 in the last column. The row count comes from the first series. Example: lag 2 and
        // one 10-value series give 8 rows of [s[k], s[k+1], 1].
        double[][] matrix = new double[series[0].length - lag][lag * series.length + 1];
        for (int i = 0; i < series.length; i++) {
            double[] time = series[i];
            for (int j = 0; j < lag; j++) {
                for (int k = 0; k < matrix.length; k++) {
                    matrix[k][i * lag + j] = time[j + k];
                }
            }
        }
        for (int i = 0; i < matrix.length; i++) {
            matrix[i][series.length * lag] = 1;
        }
        return matrix;
    }

    private static double sumOfSquares(double[] vals) {
        double pre = 0.;
        for (double val : vals) {
            pre += val * val;
        }
        return pre;
    }

    private static double[] dropLeading(int lag, double[] series) {
        // Row k of lagMatrix pairs with trimmed[k] = series[k + lag], the value right after its
        // lags.
        double[] trimmed = new double[series.length - lag];
        System.arraycopy(series, lag, trimmed, 0, trimmed.length);
        return trimmed;
    }

    @Override
    public Object clone() {
        return new GrangerCausality(this.lag);
    }

    @Override
    public GrangerTestResult reduceSegment(Segment<Double> xSegment, Segment<Double> ySegment) {
        return this.testCausality(xSegment, ySegment);
    }
}
