/*
 * Segments both input series, pairs the segments by an inner join, and runs a Granger-style F test
 * on each pair. The test asks whether lags of the left series improve a linear prediction of the
 * right series. Two least-squares fits of the right series after its first lag values are
 * compared: one uses only its own lags, the other adds the left series' lags. buildLagMatrix
 * builds both regressor matrices, dropFirst aligns the target, and the sum helpers turn residuals
 * into the F statistic, R² and p-value. Any exception in a segment yields an all-zero result.
 */
package com.ibm.research.time_series.transforms.transformers.stats;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;

import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.stat.StatUtils;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

@Deprecated
class GrangerCausality extends BinaryTransform<Double, Double, GrangerTestResult>
{
	private static final long serialVersionUID = 4422010704509383257L;
	private long window;
	private long step;
	private int lag;
	
	GrangerCausality(long window, long step, int lag)
	{
		this.window = window;
		this.step = step;
		this.lag = lag;
	}
	
	@Override
	public ObservationCollection<GrangerTestResult> evaluate(long start, long end, boolean isSparse)
	{
		return getTimeSeriesLeft().segment(window, step)
		.innerJoin(getTimeSeriesRight().segment(window, step), Pair::new)
		.map(pair -> {
				try {
					if (lag<=0)
						throw new TSRuntimeException("lag should be 1 or greater:"+lag);
					double[] left = pair.left.stream().mapToDouble(Observation::getValue).toArray();
					double[] right = pair.right.stream().mapToDouble(Observation::getValue).toArray();
					// Segments shorter than window are rejected; the exception is caught below and
					// turned into a zero result.
					if (left.length<window ||  right.length<window)
						throw new TSRuntimeException("incorrect window size:" + window + left.length + "," + right.length);

					OLSMultipleLinearRegression regLeft = new OLSMultipleLinearRegression();
					OLSMultipleLinearRegression regRight = new OLSMultipleLinearRegression();
					// buildLagMatrix already supplies a column of ones, so the library's own
					// intercept is turned off to avoid a second constant.
					regLeft.setNoIntercept(true);
					regRight.setNoIntercept(true);

					double[][] baseRegressors = buildLagMatrix(lag, right);
					// Full model columns: left lags, then right lags, then the ones column,
					// 2·lag+1 in all.
					double[][] fullRegressors = buildLagMatrix(lag, left, right);

					// Observation count of both fits, the segment length minus lag; with 10 values
					// and lag 2, l = 8.
					int l = baseRegressors.length;

					// The target is right[lag..], so the regressors in row k are the lag values
					// just before right[k+lag].
					regLeft.newSampleData(dropFirst(lag, right), baseRegressors);
					regRight.newSampleData(dropFirst(lag, right), fullRegressors);
					double[] baseResiduals = regLeft.estimateResiduals();
					double[] fullResiduals = regRight.estimateResiduals();
					double dft = sumOfSquaredDeviations(dropFirst(lag, right));
					double dfb = sumOfSquares(baseResiduals);
					double dff = sumOfSquares(fullResiduals);
					// F = ((RSS_base − RSS_full)/lag) / (RSS_full/(l − 2·lag − 1)); the second
					// degrees of freedom are rows minus full-model columns, e.g. 8 − 5 = 3.
					double fvalue = ((dfb - dff) / lag) / (dff / (l - 2 * lag - 1));
					// Upper-tail probability of the F statistic under F(lag, l − 2·lag − 1).
					double pvalue = 1.0 - new FDistribution(lag, l - 2 * lag - 1)
							.cumulativeProbability(fvalue);
					// The middle value is the full model's R², 1 − RSS_full/TSS.
					return new GrangerTestResult(fvalue, 1.0 - (dff / dft), pvalue);
				}
				catch (Exception e)
				{
					// Covers the lag check, short segments, and any failure in the regressions or
					// the distribution, such as too few rows.
					return new GrangerTestResult(0.0, 0.0, 0.0);
				}
			})
		.materialize(start, end, isSparse);
	}
	
	private static double sumOfSquaredDeviations(final double[] values) {
		double sumSq = 0;
		final double mean = StatUtils.mean(values);
		for (final double v : values) {
			sumSq += (v - mean) * (v - mean);
		}
		return sumSq;
	}
	
	/**
	 * Row k holds each series' values k..k+lag−1 in series order, followed by a 1; with lag 2 and
	 * one series of length 5 there are 3 rows, row 0 = [x0, x1, 1]. The row count comes from the
	 * first series only.
	 */
	private static double[][] buildLagMatrix(final int lag, final double[]... series) {
		final double[][] matrix = new double[series[0].length - lag][series.length * lag + 1];
		for (int i = 0; i < series.length; i++) {
			final double[] x = series[i];
			for (int j = 0; j < lag; j++) {
				for (int k = 0; k < matrix.length; k++) {
					matrix[k][i * lag + j] = x[k + j];
				}
			}
		}
		// last column is the intercept
		for (int i = 0; i < matrix.length; i++) {
			matrix[i][series.length * lag] = 1;
		}
		return matrix;
	}
	
	private static double sumOfSquares(final double[] a) {
		double sumSq = 0;
		for (final double v : a) {
			sumSq += v * v;
		}
		return sumSq;
	}
	
	/**
	 * Copies a from index n onward, which lines the target up with the rows of buildLagMatrix.
	 */
	private static double[] dropFirst(final int n, final double[] a) {
		final double[] result = new double[a.length - n];
		System.arraycopy(a, n, result, 0, result.length);
		return result;
	}
}
