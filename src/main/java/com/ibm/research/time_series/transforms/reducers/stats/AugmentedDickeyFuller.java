/*
 * Runs an augmented Dickey-Fuller style regression on one segment and returns whether the null
 * hypothesis is rejected. It differences the values and builds a design of lagged level, constant,
 * trend and lagged differences. The design is fitted by a damped SVD pseudo-inverse, and the
 * t-statistic of the level coefficient is compared with a threshold. A null lag means the lag is
 * derived from each segment's size.
 */
package com.ibm.research.time_series.transforms.reducers.stats;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;

import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularValueDecomposition;

class AugmentedDickeyFuller
extends UnaryReducer<Double, AugmentedDickeyFullerTest> {
    private static final long serialVersionUID = -5635445854878541491L;

    private Integer lag = null;
    /**
     * The t-statistic is compared against this threshold, and a result at or below it rejects the
     * null hypothesis.
     */
    private double pValue = -3.45;

    AugmentedDickeyFuller() {
    }

    AugmentedDickeyFuller(double pValue) {
        this.pValue = pValue;
    }

    AugmentedDickeyFuller(int lag, double pValue) {
        this.lag = lag;
        this.pValue = pValue;
    }

    @Override
    public Object clone() {
        // A null lag goes through the pValue-only constructor, so the copy still derives its lag
        // per segment.
        if (this.lag == null) {
            return new AugmentedDickeyFuller(this.pValue);
        }
        return new AugmentedDickeyFuller(this.lag, this.pValue);
    }

    @Override
    public AugmentedDickeyFullerTest reduceSegment(Segment<Double> segment) {
        final int lag;
        if (this.lag == null) {
            // Example: 28 observations give cbrt(27) = 3, so the lag is 3.
            lag = (int)Math.floor(Math.cbrt(segment.size() - 1));
        } else {
            lag = this.lag;
        }
        final double[] values = segment.stream().mapToDouble(Observation::getValue).toArray();
        final double[] diff = new double[values.length-1];
        for (int i = 0; i < diff.length; i++) {
            diff[i] = values[i+1] - values[i];
        }
        // There is one row per difference that has lag earlier differences behind it, and row r,
        // column c holds diff[lag + r - c]. So column 0 is the current difference and column c is
        // its c-th lag. With 28 values and lag 3 this is 24 rows by 4 columns; a segment too short
        // for the lag gives a negative size and throws.
        double[][] lagged = new double[diff.length - (lag + 1) + 1][lag + 1];
        for (int col = 0; col < lag + 1; col++) {
            for (int row = 0; row < lagged.length; row++) {
                lagged[row][col] = diff[lag + 1 - col - 1 + row];
            }
        }
        final RealMatrix laggedMatrix = MatrixUtils.createRealMatrix(lagged);
        // The current differences are the regression target.
        final RealVector ylag = laggedMatrix.getColumnVector(0);
        // yt[r] = values[lag + r], the level just before the difference in row r.
        final double[] yt = new double[values.length - 1 - (lag + 1) + 1];
        System.arraycopy(values, (lag + 1) - 1, yt, 0, values.length - 1 - (lag + 1) + 1);
        final double[] tt = new double[values.length - 1 - (lag + 1) + 1];
        // The trend column holds the time indices lag+1 through n-1, one per row.
        for (int i = (lag + 1); i <= values.length - 1; i++) {
            tt[i - (lag + 1)] = i;
        }
        
        final RealMatrix dataMatrix;
        // Column 0 is the level, column 1 the constant and column 2 the trend, followed by lagged
        // differences copied from laggedMatrix columns 1..lag. With lag 0 only the first three
        // columns exist.
        if ((lag + 1) > 1) {
            final RealMatrix submatrix = laggedMatrix.getSubMatrix(0, values.length - 1 - (lag + 1), 1, (lag + 1) - 1);
            dataMatrix = MatrixUtils.createRealMatrix(values.length - 1 - (lag + 1) + 1, (lag + 1) + 3 - 1);
            dataMatrix.setColumn(0, yt);
            dataMatrix.setColumn(1, IntStream.range(0, values.length - 1 - (lag + 1) + 1).mapToDouble(x -> 1.).toArray());
            dataMatrix.setColumn(2, tt);
            dataMatrix.setSubMatrix(submatrix.getData(), 0, 3);
        } else {
            dataMatrix = MatrixUtils.createRealMatrix(values.length - 1 - (lag + 1) + 1, 3);
            dataMatrix.setColumn(0, yt);
            dataMatrix.setColumn(1, IntStream.range(0, values.length - 1 - (lag + 1) + 1).mapToDouble(x -> 1.).toArray());
            dataMatrix.setColumn(2, tt);
        }
        
        final RealMatrix design = MatrixUtils.createRealMatrix(dataMatrix.getData());

        // OLS via SVD Regression Fit
        final SingularValueDecomposition svd = new SingularValueDecomposition(design);
        final double[] ylagArray = ylag.toArray();
        final double[] singularValues = DoubleStream.of(svd.getSingularValues())
                .map(x -> x / (x * x + 0.0001)).toArray();
        final RealMatrix inverseS = MatrixUtils.createRealDiagonalMatrix(singularValues);
        final RealMatrix inverse = svd.getV().multiply(inverseS).multiply(svd.getU().transpose());

        final double[] beta = inverse.operate(ylagArray);
        final double[] prediction = design.operate(beta);
        final double[] residuals = IntStream.range(0, ylagArray.length).mapToDouble(i -> ylagArray[i] - prediction[i]).toArray();

        final double eps2sum = DoubleStream.of(residuals).map(x -> x * x).sum();
        final double dof = design.getRowDimension() - design.getColumnDimension();
        final double s2 = eps2sum / dof;

        // This is s2 times inverse times its transpose, and the diagonal taken next holds each
        // coefficient's variance.
        final RealMatrix covbeta = inverse.multiply(MatrixUtils.createRealIdentityMatrix(ylagArray.length).scalarMultiply(s2)).multiply(inverse.transpose());
        final double[] tvalues = IntStream.range(0, covbeta.getColumnDimension()).mapToDouble(i -> covbeta.getEntry(i, i)).toArray();

        // Divides the level coefficient by its standard error.
        final double tValue = beta[0] / Math.sqrt(tvalues[0]);
        final boolean rejectNullHypothesis = tValue <= this.pValue;
        return new AugmentedDickeyFullerTest(this.pValue, rejectNullHypothesis);
    }
}
