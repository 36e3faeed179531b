/*
 * Slides a time window over a series of doubles and runs an augmented Dickey-Fuller style
 * regression on each segment. The first differences are regressed on the lagged level, a constant,
 * a time trend and the lagged differences. The coefficients come from a regularized SVD
 * pseudo-inverse, and the t-ratio of the level coefficient is compared against the pValue field.
 * Each segment yields an AugmentedDickeyFullerTest that carries pValue and the outcome of that
 * comparison.
 */
package com.ibm.research.time_series.transforms.transformers.stats;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

@Deprecated
class AugmentedDickeyFuller extends UnaryTransform<Double, AugmentedDickeyFullerTest>
{
	private static final long serialVersionUID = 6521391900246805342L;
	private long window;
	private long step;
	/**
	 * Number of lagged differences added as regressors; k = lag + 1 counts these plus the current
	 * difference.
	 */
	private int lag;
	/**
	 * Not used as a probability but as the threshold the t-ratio is compared against; it is also
	 * copied unchanged into every result.
	 */
	private double pValue;
	
	AugmentedDickeyFuller(long window, long step, int lag, double pValue)
	{
		this.window = window;
		this.step = step;
		this.lag = lag;
		this.pValue = pValue;
	}
	
	@Override
	public ObservationCollection<AugmentedDickeyFullerTest> evaluate(long start, long end, boolean isSparse)
	{
		return getTimeSeries().segmentByTime(window, step)
	    .<AugmentedDickeyFullerTest>map(s -> {
			double[] levels = s.stream().mapToDouble(Observation::getValue).toArray();
			double[] diff1 = new double[levels.length - 1];
			for (int i = 0; i < diff1.length; i++)
				diff1[i] = levels[i + 1] - levels[i];
			
			double[] x = levels;
			double []y = diff1;
			
			// nobs equals the count of differences; with 5 observations and lag 1, nobs = 4 and k
			// = 2.
			int nobs = x.length - 1;
			int k = lag + 1;
						
			// columns hold the differenced series shifted by 0..k-1 steps
			double[][] bmat = new double[y.length - k + 1][k];
			
			// Row j holds y[k-1+j], y[k-2+j], ..., y[j], so column 0 is the response and column i
			// is the response lagged i steps; with 4 differences and k = 2 there are 3 rows, row 0
			// = [y1, y0].
			for (int i = 0; i < k; i++)
				for (int j = 0; j < bmat.length; j++)
					bmat[j][i] = y[k - i - 1 + j];
			
			RealMatrix xmat = MatrixUtils.createRealMatrix(bmat);
			
			double[] ymat = xmat.getColumnVector(0).toArray();
			
			// Levels x[k-1..nobs-1], one per row, so row j's level is the one just before the
			// difference y[k-1+j].
			double xt1[] = java.util.Arrays.copyOfRange(x, k - 1, nobs);
			
			// Time index k..nobs serves as the trend regressor; in the example it is 2, 3, 4.
			double[] trendmat = new double[nobs - k + 1];
			for (int i = k; i <= nobs; i++)
				trendmat[i - k] = i;
			
			RealMatrix xlagmat;
			if (k > 1)
			{
				// Drops column 0 of bmat and keeps the lagged differences; rows 0..nobs-k give the
				// same row count as the other columns.
				double[][] xtd = xmat.getSubMatrix(0, x.length - 1 - k, 1, k - 1).getData();
						
				int nrows = x.length - 1 - k + 1;
				// Column layout: level, constant 1, trend, then k-1 lagged differences; with k = 2
				// that is 4 columns.
				int ncols = 1 + 2 + k - 1;
				
				xlagmat = MatrixUtils.createRealMatrix(nrows, ncols);
				
				xlagmat.setColumn(0, xt1);
				
				double[] d = new double[nrows];
				java.util.Arrays.fill(d, 1);
				xlagmat.setColumn(1, d);
				xlagmat.setColumn(2, trendmat);
				xlagmat.setSubMatrix(xtd, 0, 3);
			}
			else
			{
				// With lag 0 the only regressors are level, constant and trend.
				int nrows = x.length - 1 - k + 1;
				int ncols = 3;
				
				xlagmat = MatrixUtils.createRealMatrix(nrows, ncols);
				
				xlagmat.setColumn(0, xt1);
				
				double[] d = new double[nrows];
				java.util.Arrays.fill(d, 1);
				xlagmat.setColumn(1, d);
				xlagmat.setColumn(2, trendmat);
			}
			
			RealMatrix xtx = MatrixUtils.createRealMatrix(xlagmat.getData());
			
			SingularValueDecomposition s1 = new SingularValueDecomposition(xtx);
			double[] h = s1.getSingularValues();
			
			// regularized pseudo-inverse of the regressor matrix
			double[] x0 = java.util.stream.DoubleStream.of(h)
			.map((c) -> c / ((c * c) + 0.0001))
			.toArray();
			
			RealMatrix diagMatrix = MatrixUtils.createRealDiagonalMatrix(x0);
			// Using c/(c²+0.0001) instead of 1/c keeps near-zero singular values from blowing up;
			// V·diag·Uᵀ maps the responses to one coefficient per column.
			RealMatrix xTransform = s1.getV().multiply(diagMatrix).multiply(s1.getU().transpose());
		
			double[] coefs = xTransform.operate(ymat);
			// These are fitted values X·coefs; the residuals are taken on the next line.
			double[] resid = xtx.operate(coefs);
			
			double[] residuals = java.util.stream.IntStream.range(0, ymat.length).mapToDouble(idx -> ymat[idx] - resid[idx]).toArray();		
			
			// Residual variance, with rows minus regressors as degrees of freedom.
			double sigma = java.util.stream.DoubleStream.of(residuals).map(d -> d*d).sum() / (xtx.getRowDimension() - xtx.getColumnDimension());
			RealMatrix sigmaMat = MatrixUtils.createRealIdentityMatrix(ymat.length).scalarMultiply(sigma);
			// Coefficient covariance P·σ²I·Pᵀ, where P is the pseudo-inverse; the square roots of
			// its diagonal are the standard errors.
			RealMatrix xv = xTransform.multiply(sigmaMat).multiply(xTransform.transpose());
				
			double[] stdev = java.util.stream.IntStream.range(0, xv.getColumnDimension()).mapToDouble(index -> Math.sqrt(xv.getEntry(index, index))).toArray();
			
			// t-ratio of the lagged-level coefficient, which sits in regressor column 0.
			double DFStat = coefs[0] / stdev[0];
			boolean hypothesisAccepted = DFStat <= pValue;
			return new AugmentedDickeyFullerTest(pValue, hypothesisAccepted);
	    })
		.materialize(start, end, isSparse);
	}
}
