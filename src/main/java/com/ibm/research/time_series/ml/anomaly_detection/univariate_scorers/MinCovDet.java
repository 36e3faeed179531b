package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.apache.commons.math3.stat.descriptive.moment.VectorialCovariance;
import org.apache.commons.math3.stat.descriptive.moment.VectorialMean;
import org.apache.commons.math3.util.FastMath;

/**
 * Estimates a robust mean and covariance by repeatedly refitting on the h points closest, in
 * Mahalanobis distance, to the current estimate.
 */
public class MinCovDet {

	private final static Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

	private int dimension = 0;
	private double trimFraction = 0.5; // select about (n+p+1)/2 points
	private double tolerance = 0.00001;  // tolerance for determinant equality

	// computed information:
	private RealMatrix covariance;
	private RealMatrix precision; // = covariance.inverse()

	private RealVector mean;

	public MinCovDet() {

	}

	public MinCovDet setHyperparms(double trimFracIn, double tol) {
		trimFraction = trimFracIn;
		tolerance = tol;
		return this;
	}

	/**
	 * helper function: get Mahalanobis distance of a vector from
	 * the mean of a distribution with supplied inverse covariance.
	 * This is assumed to be plugged in mean and precision!
	 * @param  mean       distribution mean
	 * @param precision   distribution precision matrix
	 * @param  v          vector to compute distance
	 * @return            scalar Mahalanobis distance from mean.
	 */
	private static double mahalanobisDistance(RealVector mean, RealMatrix precision, RealVector v) {
		RealVector diff = v.subtract(mean);
		double dist = FastMath.sqrt(diff.dotProduct(precision.operate(diff)));
		return dist;
	}

	private RealVector computeMean(List<RealVector> pts) {

		VectorialMean meanComputer = new VectorialMean(dimension);
		pts.forEach(p -> meanComputer.increment(p.toArray()));
		return new ArrayRealVector(meanComputer.getResult());
	}

	/**
	 * If fewer than supportSize points are given, the list is returned as is. Otherwise the given
	 * list is sorted in place and a view of its prefix is returned.
	 */
	private List<RealVector> selectSubset(int supportSize, List<RealVector> points) {

		if (points.size() < supportSize) {
			return points;
		}

		// compute mahalanobis distance of each point
		Map<RealVector, Double> mh = new HashMap<>(points.size());
		for (RealVector p : points) {
			double dist = mahalanobisDistance(mean, precision, p);
			mh.put(p, dist);
		}

		// sort the points by distance, in place
		points.sort(Comparator.comparing(mh::get));

		return points.subList(0, supportSize);
	}

	private static RealMatrix computeCovariance(List<RealVector> subsetPoints) {

		int ptDimension = subsetPoints.get(0).getDimension();
		// false means no bias correction, so the covariance divides by n rather than n - 1.
		VectorialCovariance cov = new VectorialCovariance(ptDimension, false);
		for (RealVector p : subsetPoints) {
			cov.increment(p.toArray());
		}

		return cov.getResult();
	}

	private static double determinant(RealMatrix mtx) {
		LUDecomposition lu = new LUDecomposition(mtx);
		return lu.getDeterminant();
	}

	private void updatePrecision() {
		try {
			// A singular covariance falls back to the SVD pseudo-inverse, so precision is always
			// set.
			final LUDecomposition lu = new LUDecomposition(covariance);
			precision = lu.getSolver().getInverse();
		} catch (SingularMatrixException e) {
			logger.warning("SINGULAR MATRIX IN MCD");
			final SingularValueDecomposition svd = new SingularValueDecomposition(covariance);
			precision = svd.getSolver().getInverse();
		}
	}

	public void train(List<RealVector> pts) {

		// The data is copied because selectSubset sorts it in place, and the caller's list must
		// keep its order.
		List<RealVector> data = new ArrayList<>(pts);

		dimension = pts.get(0).getDimension();
		// This only holds when assertions are enabled. Otherwise a dimension of 1 passes through.
		assert (dimension > 1);

		// number of points in each selected subset
		final int h = (int) Math.floor(trimFraction * (data.size() + dimension + 1));
		logger.info(" Initial data size: " + h);

		// start with the first h points
		{
			// The first estimate uses the first h points in input order, so the result can depend
			// on that order.
			List<RealVector> subset = data.subList(0, h);
			mean = computeMean(subset);
			covariance = computeCovariance(subset);
			updatePrecision();
		}

		double baseDet = determinant(covariance);
		int nStart = 1, nStep = 1;

		// main loop: until the determinant stops decreasing by at least the tolerance
		do {
			logger.info("Number of iterations in MCD step: "+ nStep+", determinant: "+baseDet);
			List<RealVector> subset = selectSubset(h, data);
			// compute new mean and covariance
			mean = computeMean(subset);
			covariance = computeCovariance(subset);
			updatePrecision();
			double det = determinant(covariance);

			double diff = baseDet - det;
			// The loop stops at a zero determinant or when the decrease falls below the absolute
			// tolerance. A rise also stops it.
			if (det == 0 || diff < tolerance) {
				break;
			}
			baseDet = det;
			logger.fine("Iteration " + (nStart++) + " : delta = " + diff +"; det = "+ det);
			nStep++;
		} while (true);

		logger.fine("Number of iterations in MCD step: "+ nStep+", determinant: "+baseDet);
		logger.fine("mean: "+mean+", cov: "+covariance);
	}

	/**
	 * train must have run first, because mean and precision are null until then.
	 */
	public double score(RealVector testPoint) {

		return mahalanobisDistance(mean, precision, testPoint);

	}

	// get access to private members for debugging or other uses
	public RealMatrix getCovariance() {
		return covariance;
	}

	public RealMatrix getPrecision() {
		return precision;
	}
}
