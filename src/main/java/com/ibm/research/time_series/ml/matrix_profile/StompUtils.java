package com.ibm.research.time_series.ml.matrix_profile;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealVector;

import unnamed.TimeSeriesUtils;

/**
 * Builds a matrix profile: for each window of series, the smallest z-normalized distance to a
 * window of otherSeries and the window index that produced it.
 */
public class StompUtils {
	// Computes the Matrix Profile for a univariate time series.
	// Returns an array containing the minimum z-normalized distance in each sliding window
	// and the corresponding indices in an otherSeries sliding window.
	public static Pair<double[], int[]> stomp(
			TimeSeries<Double> series,
			int windowSize,
			TimeSeries<Double> otherSeries
	) {
		/* Constants */
		// Number of sliding windows
		final int slidingWindowCount  = (int)series.count() - windowSize + 1;

		// Arrays to hold distance and index (from otherSeries subsequence to series subsequence) for each sliding window
		Pair<double[], int[]> matrixProfile = TimeSeriesUtils.initDistanceArrays(series, otherSeries, windowSize);
		double[] mp_dist = matrixProfile.left;
		int[] mp_ind = matrixProfile.right;

		// Self-join when no other series is given
		if (otherSeries == null) {
			// initDistanceArrays has already been called, so for a self-join it received null, not
			// series.
			otherSeries = series;
		}

		// Replace NaN and infinite values
		TimeSeries<Double> othernonFinite = TimeSeriesUtils.replaceNonFinite(otherSeries);
		TimeSeries<Double> nonFinite = TimeSeriesUtils.replaceNonFinite(series);
		
		// Save values of the other sliding time series in memory
		double[] y = othernonFinite.materialize().stream().mapToDouble(Observation::getValue).toArray();

		double[] x = nonFinite.materialize().stream().mapToDouble(Observation::getValue).toArray();

		// Sliding means and stds of x and of y, one for each side of the distance
		// formula below.
		Pair<double[], double[]> meanAndStd = TimeSeriesUtils.slidingMeanAndStd(x, windowSize);
		Pair<double[], double[]> otherMeanAndStd = TimeSeriesUtils.slidingMeanAndStd(y, windowSize);

		// Arrays for cross-correlation
		double[] prevDistProfile = null;

		// To calculate distances incrementally
		for (int i = 0; i < slidingWindowCount; i++) {
			//Calculate meanX, stdX const
			double[] meanX = meanAndStd.left;
			double[] stdX = meanAndStd.right;

			// Get current sliding window data
			double[] currentX = ArrayUtils.subarray(x, i, i + windowSize);

			// Sliding window size
			int m = currentX.length;
			// Number of data points in the other time series
			int n = y.length;
			// Length of the distance profile vector output
			int distProfileLength = n - m + 1;

			double[] distProfile, dotProd;
			// Only the first window pays for a full distance profile. Later windows update the
			// previous dot products in O(n).
			if (i == 0){
				//Compute first distance profile and corresponding dotProduct values
				TimeSeriesUtils.zNormalizedDistance(currentX, y);
				distProfile = TimeSeriesUtils.zNormalizedDistance(currentX, y);
				// The squared distance can come out slightly negative from rounding. Complex.sqrt
				// of a negative real has real part 0, so such values become 0, not NaN.
				distProfile = Arrays.stream(distProfile).map(d -> new Complex(d).sqrt().getReal()).toArray();
				dotProd = TimeSeriesUtils.crossCorrelate(currentX, y);
			}
			else{
				// Create a new vector with the last element of prevDistProfile as the first element followed by prevDistProfile, except for the last element i.e
				// [ last_element, [prevDistProfile[0], prevDistProfile[1], ..., prevDistProfile[i-1]]
				double[] firstFactor_candidate_dotProd = new double[prevDistProfile.length];
				firstFactor_candidate_dotProd[0] = prevDistProfile[prevDistProfile.length-1];
				for (int j = 1; j < firstFactor_candidate_dotProd.length; ++j)
					firstFactor_candidate_dotProd[j] = prevDistProfile[j-1];

				// Elements of y from the end of the first window on, scaled by x[i+m-1]
				RealVector firstFactor_candidate_dotProd2 = MatrixUtils.createRealVector(ArrayUtils.subarray(y, m-1 , distProfileLength+m));
				firstFactor_candidate_dotProd2 = firstFactor_candidate_dotProd2.mapMultiply(x[i+m-1]);

				// Rotate the first distProfileLength elements of y right by one
				// [ aux[distProfileLength-1], aux[0], ..., aux[distProfileLength-2] ]
				double[] firstFactor_candidate_dotProd3 = new double[distProfileLength];
				double[] aux = ArrayUtils.subarray(y, 0 , distProfileLength);
				firstFactor_candidate_dotProd3[0] = aux[distProfileLength-1];
				for (int j = 1; j < firstFactor_candidate_dotProd3.length; ++j)
					firstFactor_candidate_dotProd3[j] = aux[j-1];

				// Multiply the result vector by x[i-1]
				RealVector firstFactor_candidate_dotProd4 = MatrixUtils.createRealVector(firstFactor_candidate_dotProd3);
				firstFactor_candidate_dotProd4 = firstFactor_candidate_dotProd4.mapMultiply(x[i-1]);

				// QT_i[j] = QT_{i-1}[j-1] + y[j+m-1]*x[i+m-1] - y[j-1]*x[i-1]. All three vectors
				// must have distProfileLength entries.
				RealVector dotProd1 = MatrixUtils.createRealVector(firstFactor_candidate_dotProd).add(firstFactor_candidate_dotProd2.subtract(firstFactor_candidate_dotProd4));

				// Assign the first element of cross-correlation
				dotProd1.setEntry(0, MatrixUtils.createRealVector(currentX).dotProduct(MatrixUtils.createRealVector(ArrayUtils.subarray(y, 0, m))));
				dotProd = dotProd1.toArray();

				// Compute values needed for z-normalized distance
				RealVector mean = MatrixUtils.createRealVector(otherMeanAndStd.left);
				// dist = 2m(1 - (QT - m*mean_i*mean_j) / (m*std_i*std_j)). A zero std yields
				// Infinity or NaN, and NaN never replaces a profile entry below.
				mean = mean.mapMultiply(m * meanX[i]);
				RealVector dist1 = mean;

				RealVector dotProdVector = MatrixUtils.createRealVector(dotProd1.toArray());
				dist1 = dotProdVector.subtract(dist1);

				RealVector std = MatrixUtils.createRealVector(otherMeanAndStd.right);
				std = std.mapMultiply(m * stdX[i]);
				RealVector dist2 = std;

				// Apply z-normalization
				dist1 = dist1.ebeDivide(dist2);
				dist1 = dist1.mapMultiply(-1);
				dist1 = dist1.mapAdd(1);
				dist1 = dist1.mapMultiply(2 * m);

				distProfile = dist1.toArray();

				Pair<double[], double[]> distProfileAndDotProd = new Pair <>(distProfile, dotProd);
				distProfile = distProfileAndDotProd.left;
				dotProd = distProfileAndDotProd.right;
				// Convert result to sqrt
				distProfile = Arrays.stream(distProfile).map(d -> new Complex(d).sqrt().getReal()).toArray();
			}

			// Apply exclusion zone
			int exclusion_zone_st = (int)Math.max(0, i - Math.round(windowSize / 2.));
			// Blanks trivial self-matches around i. windowSize=4 covers i-2..i+2, and windowSize=5
			// covers i-3..i+3.
			int exclusion_zone_ed = (int)Math.min(i + Math.round(windowSize / 2. + 1), n);

			//Convert distProfile into double array and apply exclusion zone
			double[] exclusion_distProfile = Arrays.copyOf(distProfile, n);

			if (otherSeries == series)
				for (int j = exclusion_zone_st; j < exclusion_zone_ed; ++j)
					exclusion_distProfile[j] = Double.POSITIVE_INFINITY;

			// Update the first dotProd
			final int windowIndex = i;
			// Every candidate in this step comes from window i.
			Pair <double[], int[]> distAndIndex = new Pair <>(exclusion_distProfile, IntStream.range(0, n - windowSize + 1).map(d -> windowIndex).toArray());
			Pair <Pair <double[], int[]>, double[]> return_dist_pair = new Pair <> (distAndIndex, dotProd);

			// Update matrix profile
			for (int j = 0; j < mp_dist.length; ++j)
				if (return_dist_pair.left.left[j] < mp_dist[j])
					mp_ind[j] = return_dist_pair.left.right[j];

			// Must run after the index loop, which compares against the old distances. Strict <
			// keeps the earliest window on ties.
			for (int j = 0; j < mp_dist.length; ++j)
				mp_dist[j] = Math.min(mp_dist[j], return_dist_pair.left.left[j]);
			// prevDistProfile holds dot products, not distances. The recurrence shifts them next
			// step.
			prevDistProfile = return_dist_pair.right;
		}
		return new Pair <>(mp_dist, mp_ind);
	}

}
