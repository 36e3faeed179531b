/*
 * Builds a matrix profile by computing, for a sample of start indices in the query series, a
 * z-normalized distance profile against the sliding series. It then keeps the element-wise minimum
 * distance across all those profiles, along with the start index that produced it. The start
 * indices are shuffled, split into nJobs chunks and evaluated in a dedicated ForkJoinPool. When no
 * separate series is given, the query slides over itself and an exclusion zone masks matches with
 * itself. As a MatrixReducer it averages each matrix column.
 */
package unnamed;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Computes matrix profiles of time series and reduces a matrix
 * to the means of its columns.
 */
public class MatrixProfileComputer implements MatrixReducer {
	/**
	 * Compute matrix profile for time series
	 *
	 * @param querySub      the query series
	 * @param windowSize    the window size
	 * @param seriesToSlide the series to slide
	 * @param alpha         a parameter for performance vs execution time tradeoff
	 * @param nJobs         number of parallel workers
	 * @return distance and index profiles
	 */
	public static Pair<double[], int[]> computeMatrixProfile(
		TimeSeries<Double> querySub, int windowSize, TimeSeries<Double> seriesToSlide,
		double alpha, int nJobs
	) {
		int seriesToSlideSize = (int)querySub.count();
		var distanceIndexProfiles = TimeSeriesUtils.initDistanceArrays(querySub, seriesToSlide, windowSize);
		double[] distanceProfile = distanceIndexProfiles.left;
		var indexProfile = distanceIndexProfiles.right;

		// A null seriesToSlide means a self-join: the query is compared with itself.
		var seriesToSlideInner = (seriesToSlide == null) ? querySub : seriesToSlide;
		// Non-finite values become 0.0 so the FFT-based distances are computed on finite numbers.
		var newQuerySub = TimeSeriesUtils.replaceNonFinite(querySub);
		var newSeriesToSlide = TimeSeriesUtils.replaceNonFinite(seriesToSlideInner);

		var subseq = newQuerySub.materialize().stream().map(Observation::getValue).mapToDouble(Double::doubleValue).toArray();
		var queryData = newSeriesToSlide.materialize().stream().map(Observation::getValue).mapToDouble(Double::doubleValue).toArray();
		// Only a fraction alpha of the start positions is used, e.g. length 100, window 10 and
		// alpha 0.5 give ceil(91 * 0.5) = 46 indices, 0 through 45.
		var startIdxToSort = IntStream.range(0, (int)Math.ceil((seriesToSlideSize - windowSize + 1) * alpha)).boxed().collect(Collectors.toList());

		Collections.shuffle(startIdxToSort);
		List<List<Integer>> startIdxToSortList = new ArrayList<List<Integer>>(nJobs);
		for (int i = 0; i < nJobs; i++) {
			// Each chunk gets size / nJobs indices and the last also takes the remainder, e.g. 46
			// indices over 4 jobs give 11, 11, 11 and 13.
			int chunksize = startIdxToSort.size() / nJobs;
			startIdxToSortList.add(startIdxToSort.subList(chunksize * i, (i == nJobs - 1) ? startIdxToSort.size() : chunksize * i + chunksize));
		}
		List<List<Pair<double[], int[]>>> distanceProfiles = null;

		ForkJoinPool forkJoinPool = null;
		try {
			// Running the parallel stream from inside this pool keeps its work on the pool's nJobs
			// workers instead of the common pool.
			forkJoinPool = new ForkJoinPool(nJobs);
			distanceProfiles = forkJoinPool.submit(() ->
					startIdxToSortList
							.parallelStream()
							.map(startIdxList ->
									startIdxList
											.stream()
											.map(startIdx ->
													(seriesToSlide == null ) ?
															distanceProfile(subseq, startIdx, windowSize, queryData, true) :
															distanceProfile(subseq, startIdx, windowSize, queryData, false)
											)
											.collect(Collectors.toList())
							)
							.collect(Collectors.toList())
			).get();
		} catch (InterruptedException | ExecutionException e) {
			// Interruption and task failures are rethrown unchecked; the finally block shuts the
			// pool down in every case.
			throw new RuntimeException(e);
		} finally {
			if (null != forkJoinPool) {
				forkJoinPool.shutdown();
			}
		}
		for (var dpsByChunk : distanceProfiles) {
			for (var dpsByThread : dpsByChunk) {
				double[] _distanceProfile = dpsByThread.left;
				var _indexProfile = dpsByThread.right;
				// Indices are updated before distances, using strictly smaller comparisons against
				// the not yet updated distances, so ties keep the earlier entry and positions left
				// at infinity keep Integer.MAX_VALUE.
				List<Boolean> smallerIndices = IntStream.range(0, _distanceProfile.length).mapToObj(i -> _distanceProfile[i] < distanceProfile[i]).collect(Collectors.toList());
				for (int i = 0; i < smallerIndices.size(); i++) {
					if (smallerIndices.get(i)) {
						indexProfile[i] = _indexProfile[i];
					}
				}
				for (int i = 0; i < distanceProfile.length; i++) {
					if (_distanceProfile[i] < distanceProfile[i]) {
						distanceProfile[i] = _distanceProfile[i];
					}
				}
			}
		}
		return new Pair<>(distanceProfile, indexProfile);
	}

	/**
	 * Compute ith distance profile for time series
	 *
	 * @param self the query series
	 * @param idx index to slide over
	 * @param windowSize window size
	 * @param queryData the query data
	 * @param executeExclusionZone whether to execute the exclusion zone
	 * @return the distance profile
	 */
	public static Pair<double[], int[]> distanceProfile(
		double[] self, int idx, int windowSize, double[] queryData, boolean executeExclusionZone
	) {
		// The query subsequence is the window of self starting at idx.
		var selfSeq = Arrays.copyOfRange(self, idx, idx + windowSize);
		int seriesToSlideSize = queryData.length;

		// zNormalizedDistance yields squared distances; taking the root through Complex gives 0
		// instead of NaN for a slightly negative value.
		var distanceProfile = DoubleStream.of(TimeSeriesUtils.zNormalizedDistance(selfSeq, queryData)).map( d -> {
			return new Complex(d).sqrt().getReal();
		}).toArray();

		// Every entry records idx, the start that produced this profile, over queryData.length -
		// windowSize + 1 positions.
		var indexProfile = IntStream.range(0, seriesToSlideSize - windowSize + 1).map(x -> idx).toArray();

		if (executeExclusionZone) {
			// The zone spans about half a window on each side of idx, clamped to the profile, e.g.
			// idx 20 and window 10 give positions 15 up to 26 exclusive.
			var exclusionZone = Arrays.asList(
					(int) Math.max(0, idx - Math.round(windowSize / 2.0)),
					(int) Math.min(idx + Math.round(windowSize / 2.0 + 1), distanceProfile.length)
			);
			for (int i = exclusionZone.get(0); i < exclusionZone.get(1); i++) {
				distanceProfile[i] = Double.POSITIVE_INFINITY;
			}
		}
		return new Pair<>(distanceProfile, indexProfile);
	}

	@Override
	public RealVector reduce( RealMatrix data ) {
		// Each entry is one column's mean, e.g. rows [1, 2] and [3, 4] reduce to [2, 3].
		double[] flatMap = new double[ data.getColumnDimension() ];
		for ( int i = 0; i < data.getColumnDimension(); i++ ) {
			flatMap[ i ] = DoubleStream.of( data.getColumn( i ) ).average().getAsDouble();
		}
		return MatrixUtils.createRealVector( flatMap );
	}
}
