/*
 * Supplies the numeric pieces of the matrix profile: arrays seeded with infinity, replacement of
 * non-finite values, and sliding window statistics from prefix sums. These combine with FFT
 * cross-correlation into a z-normalized distance. It also picks the observations nearest before or
 * after a time tick, snaps ticks to a grid, and computes distance covariance and variance from
 * double-centred distance matrices. An instance splits one array into left and right parts by a
 * ratio with a minimum right size; everything else is static.
 */
package unnamed;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.IntStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.jtransforms.fft.DoubleFFT_1D;

/**
 * A collection of helpers for building more complex functionality
 * using BoundTimeSeries's functionality.
 */
public class TimeSeriesUtils  {
	/**
	 * A helper to initialize distance and index arrays
	 *
	 * @param tsA first time series
	 * @param tsB second time series
	 * @param windowSize the window size to use
	 */
	public static Pair<double[], int[]> initDistanceArrays(TimeSeries<Double> tsA, TimeSeries<Double> tsB, int windowSize) {
		// The profile length follows tsB when given, else tsA, e.g. 100 points and window 10 give
		// 91 entries.
		var longerLength = (int)tsA.count();
		if (tsB != null) {
			longerLength = (int)tsB.count();
		}
		var distanceProfileLength = longerLength - windowSize + 1;
		var distanceProfile = new double[distanceProfileLength];
		var indexProfile = new int[distanceProfileLength];
		// Infinity and Integer.MAX_VALUE mark positions that no profile has improved yet, since
		// merging takes strictly smaller distances.
		Arrays.fill(distanceProfile, Double.POSITIVE_INFINITY);
		Arrays.fill(indexProfile, Integer.MAX_VALUE);
		return new Pair<>(distanceProfile, indexProfile);
	}

	/**
	 * Replace NaNs and infinities with 0.0 for use with
	 * FFT-based algorithms
	 */
	public static TimeSeries<Double> replaceNonFinite(TimeSeries<Double> ts) {
		return ts.map( x -> ( !x.isNaN() && !x.isInfinite() ) ? x.doubleValue() : 0.0 );
	}

	/**
	 * Computes the sliding mean and std of
	 * input time series
	 *
	 * @param values input time series
	 * @param windowSize window size
	 * @return sliding mean and std, resp.
	 */
	public static Pair<double[], double[]> slidingMeanAndStd(double[] values, int windowSize) {
		// Prefix sums with a leading 0 make each window sum a difference of two entries: the sum
		// of values[i..i+w) is cum[i+w] - cum[i].
		var seriesCumSum = new double[values.length + 1];
		var seriesSqrCumSum = new double[values.length + 1];
		seriesCumSum[0] = 0.0;
		seriesSqrCumSum[0] = 0.0;

		for (int i = 0; i < values.length; i++) {
			seriesCumSum[i + 1] = seriesCumSum[i] + values[i];
			seriesSqrCumSum[i + 1] = seriesSqrCumSum[i] + Math.pow(values[i], 2.0);
		}

		// Offsetting head and tail by windowSize gives all n - w + 1 window sums at once, e.g.
		// values [1, 2, 3, 4] with w = 2 give cum [0, 1, 3, 6, 10] and sums [3, 5, 7].
		var head = MatrixUtils.createRealVector(ArrayUtils.subarray(seriesCumSum, 0, seriesCumSum.length - windowSize));
		var tail = MatrixUtils.createRealVector(ArrayUtils.subarray(seriesCumSum, windowSize, seriesCumSum.length));

		var headSqr = MatrixUtils.createRealVector(ArrayUtils.subarray(seriesSqrCumSum, 0, seriesSqrCumSum.length - windowSize));
		var tailSqr = MatrixUtils.createRealVector(ArrayUtils.subarray(seriesSqrCumSum, windowSize, seriesSqrCumSum.length));

		var sumSeries = tail.subtract(head);
		var sumSqrSeries = tailSqr.subtract(headSqr);

		var seriesMean = sumSeries.mapDivide(windowSize);
		// Population variance as mean of squares minus squared mean, e.g. window [1, 2]: 5 / 2 -
		// 1.5² = 0.25, so sigma is 0.5.
		var diffInVolatility = sumSqrSeries.mapDivide(windowSize).subtract(
			sumSeries.mapDivide(windowSize).map(x -> Math.pow(x, 2.0))
		);
		var seriesSigma = diffInVolatility.map(Math::sqrt);

		return new Pair<>(seriesMean.toArray(), seriesSigma.toArray());
	}

	/**
	 * Cross correlate two time series
	 *
	 * @param values input time series
	 * @param query the query to use
	 * @return cross-correlated time series
	 */
	public static double[] crossCorrelate(double[] values, double[] query) {
		// Clones keep the padding and reversal below off the caller's arrays.
		var returnacf = ArrayUtils.clone(query);
		var returnts = ArrayUtils.clone(values);
		var tslen = returnts.length;
		var acflen = returnacf.length;

		boolean amiss = false;
		boolean tmiss = false;

		// An odd-length array gets a leading 0.0, and the flags record this padding so the start
		// index can account for it.
		if (acflen % 2 == 1) {
			returnacf = ArrayUtils.add(returnacf, 0,0.0);
			amiss = true;
		}
		if (tslen % 2 == 1) {
			returnts = ArrayUtils.add(returnts, 0,0.0);
			tmiss = true;
		}
		// values is reversed and zero-padded to the query's padded length, so the FFT product of
		// the two equal-length arrays gives sliding dot products.
		ArrayUtils.reverse(returnts);
		returnts = ArrayUtils.addAll(returnts, IntStream.range(0, acflen - tslen + ((amiss)? 1 :0) - ((tmiss)? 1 : 0)).mapToDouble(_item -> 0.0).toArray());
		// E.g. 3 values against a query of 10 give startidx 2; with a query of 9, padded to 10, it
		// is 3.
		int startidx = tslen - 1 + ((amiss)? 1 : 0);

		DoubleFFT_1D fft = new DoubleFFT_1D(returnacf.length);
		var acffftres = Arrays.copyOf(returnacf, returnacf.length);
		fft.realForward(acffftres);
		DoubleFFT_1D fft2 = new DoubleFFT_1D(returnts.length);
		var tsfftres = Arrays.copyOf(returnts, returnts.length);
		fft2.realForward(tsfftres);
		var product = new double[acffftres.length];
		// realForward packs pairs of real and imaginary parts, but slots 0 and 1 hold the zero and
		// n/2 frequency terms, both real, so they are multiplied separately.
		for (int i = 0; i < acffftres.length; i += 2) {
			if (i == 0) {
				product[i] = acffftres[i] * tsfftres[i];
				product[i + 1] = acffftres[i + 1] * tsfftres[i + 1];
			}
			else {
				var p = new Complex(acffftres[i], acffftres[i + 1]).multiply(new Complex(tsfftres[i], tsfftres[i + 1]));
				product[i] = p.getReal();
				product[i + 1] = p.getImaginary();
			}
		}
		// The inverse is scaled by 1/n, and the plan for returnacf's length fits because product
		// has that same length.
		fft.realInverse(product, true);
		// Dropping the leading startidx entries leaves one dot product per window, e.g. query 10
		// and window 3 give 10 - 3 + 1 = 8.
		return ArrayUtils.subarray(product, startidx, product.length);
	}

	/**
	 * Z-normalized distance between two time series
	 *
	 * @param query the query
	 * @param series the other series
	 * @return the distance
	 */
	public static double[] zNormalizedDistance(double[] query, double[] series) {
		// Computes 2m(1 - (QT - m·μw·μq)/(m·σw·σq)) for each window of series, where QT is the
		// sliding dot product and m the query length. The result is the squared z-normalized
		// distance.
		int subseqlength = query.length;
		double mean = new Mean().evaluate(query);
		// StandardDeviation(false) gives the population value, matching the sliding sigma.
		double std = new StandardDeviation(false).evaluate(query);
		var _slidingStats = slidingMeanAndStd(series, subseqlength);
		var slidingMean = MatrixUtils.createRealVector(_slidingStats.left);
		var slidingStd  = MatrixUtils.createRealVector(_slidingStats.right);
		var dp =  MatrixUtils.createRealVector(crossCorrelate(query, series));

		var numerator = dp.subtract( slidingMean.mapMultiply(subseqlength).mapMultiply(mean));
		var denominator = slidingStd.mapMultiply(std).mapMultiply(subseqlength);

		return numerator.ebeDivide(denominator).mapMultiply(-1.0).mapAdd(1.0).mapMultiply(subseqlength * 2).toArray();
	}

	/**
	 * @return up to elementCount observations that occur before
     *         timeTick chronological time in the observation collection.
     */
	public static <T> BoundTimeSeries<T> takeBefore( int elementCount, long timeTick, BoundTimeSeries<T> data ) {
		// A tick before the first observation has nothing earlier.
		if ( data.isEmpty() || timeTick < data.first().getTimeTick() )
			return new BoundTimeSeries<>( Observations.empty() );
		var result = Observations.<T>newBuilder();
		// A tick past the last observation is clamped to the last tick, which is then included; a
		// tick equal to the first leaves nothing earlier, signalled by null. Any other tick is
		// used as an exclusive bound.
		var last = timeTick > data.last().getTimeTick()
				? (Long) data.last().getTimeTick()
				: timeTick == data.first().getTimeTick()
					? null
					: timeTick;
		if ( last == null ) {
			return new BoundTimeSeries<>( Observations.empty() );
		}
		// The Long unboxes for this comparison, so inclusive is true only when the bound was
		// clamped.
		boolean inclusive = last != timeTick;
		// Walking downward yields the nearest earlier observations first, e.g. ticks 1 to 5,
		// timeTick 4 and count 2 give ticks 3 and 2. A negative count never equals the size, so
		// every qualifying observation is taken.
		Iterator<Observation<T>> iter = data.headSet( last, inclusive ).descendingIterator();
		while ( result.size() != elementCount && iter.hasNext() )
			result.add( iter.next() );
		return result.result();
	}

	/**
	 * @return up to elementCount observations that occur logically after
     * timeTick
	 */
	public static <T> BoundTimeSeries<T> takeAfter( int elementCount, long timeTick, BoundTimeSeries<T> data ) {
		if ( data.isEmpty() || timeTick > data.last().getTimeTick() )
			return new BoundTimeSeries<>( Observations.empty() );
		var result = Observations.<T>newBuilder();
		// Mirrors takeBefore: a tick before the first is clamped and included, a tick equal to the
		// last yields empty, and otherwise timeTick is an exclusive bound.
		var first = timeTick < data.first().getTimeTick()
				? (Long) data.first().getTimeTick()
				: timeTick == data.last().getTimeTick()
					? null
					: timeTick;
		if ( first == null ) {
			return new BoundTimeSeries<>( Observations.empty() );
		}
		boolean inclusive = first != timeTick;
		// Ascending order takes the nearest later observations first, e.g. ticks 1 to 5, timeTick
		// 2 and count 2 give ticks 3 and 4.
		Iterator<Observation<T>> iter = data.tailSet( first, inclusive ).iterator();
		while ( result.size() != elementCount && iter.hasNext() )
			result.add( iter.next() );
		return result.result();
	}

    /**
     * ratio sets the share of values given to the right part, and minSize the smallest right part
     * splitIndex allows.
     */
    private double[] values;
    private float ratio;
    private int minSize;

	public TimeSeriesUtils( double[] values, float ratio, int minSize ) {
		this.values = values;
		this.ratio = ratio;
		this.minSize = minSize;
	}

    public double[] leftPart() {
        int splitIndex = splitIndex( values.length );
        return Arrays.copyOfRange( values, 0, splitIndex );
    }

    public double[] rightPart() {
        int splitIndex = splitIndex( values.length );
        int rightLength = values.length - splitIndex;
        // splitIndex + rightLength equals values.length, so the right part runs to the end.
        return Arrays.copyOfRange( values, splitIndex, splitIndex + rightLength );
    }

    public int lowerBound( int fullSize ) {
        // E.g. fullSize 100, ratio 0.2 and minSize 30 give max(20, 30) = 30.
        return Math.max( ( int ) Math.ceil( fullSize * ratio ), minSize );

    }

    private int splitIndex( int numDatapoints ) {
        // E.g. 100 values, ratio 0.2 and minSize 30 give min(80, 70) = 70, leaving 70 values on
        // the left and 30 on the right.
        return Math.min(
                Math.round( ( numDatapoints ) * ( ( float ) 1.0 - ratio ) ), numDatapoints - minSize
        );
    }

    public static long roundUp( long start, long tick, long resolution ) {
        // Rounds tick up to the grid start + k·resolution, e.g. start 10 and resolution 5 map tick
        // 12 to 15 and tick 8 to 10.
        if ( tick == start )
            return tick;
        if ( tick > start ) {
            long difference = tick - start;
            // The outer % resolution turns a full step into 0 when tick already lies on the grid.
            long mod = ( resolution - ( difference % resolution ) ) % resolution;
            return tick + mod;
        }
        long difference = start - tick;
        long mod = difference % resolution;
        return tick + mod;
    }

    public static long roundDown( long start, long tick, long resolution ) {
        // Rounds tick down to the same grid, e.g. start 10 and resolution 5 map tick 12 to 10 and
        // tick 8 to 5.
        if ( tick == start )
            return tick;
        if ( tick < start ) {
            long difference = start - tick;
            long mod = ( resolution - ( difference % resolution ) ) % resolution;
            return tick - mod;
        }
        long difference = tick - start;
        long mod = difference % resolution;
        return tick - mod;
    }

    /**
     * @return the point of the grid through anchor with spacing interval that is at or before tick.
     */
    public static long alignBefore( long anchor, long tick, long interval ) {
        // floorDiv rounds toward negative infinity, so ticks before anchor snap correctly, e.g.
        // anchor 10, interval 5 and tick 8 give floorDiv(-2, 5) = -1, hence 5.
        return anchor + Math.floorDiv( tick - anchor, interval ) * interval;
    }

    /**
     * @return the point of the grid through anchor with spacing interval that is at or after tick.
     */
    public static long alignAfter( long anchor, long tick, long interval ) {
        // E.g. anchor 10, interval 5 and tick 12 give floorDiv(-2, 5) = -1, hence 15.
        return anchor - Math.floorDiv( anchor - tick, interval ) * interval;
    }

    /**
     * @return up to elementCount observations that occur before
     * timeTick in the observation collection.
     */
    public static <T> BoundTimeSeries<T> takeBefore( int elementCount, long timeTick, ObservationCollection<T> data ) {
        // Same selection as the BoundTimeSeries overload, applied to an ObservationCollection.
        if ( data.isEmpty() || timeTick < data.first().getTimeTick() )
            return new BoundTimeSeries<>( Observations.empty() );
        var result = Observations.<T>newBuilder();
        var last = timeTick > data.last().getTimeTick()
                   ? (Long) data.last().getTimeTick()
                   : timeTick == data.first().getTimeTick()
                     ? null
                     : timeTick;
        if ( last == null ) {
            return new BoundTimeSeries<>( Observations.empty() );
        }
        boolean inclusive = last != timeTick;
        Iterator<Observation<T>> iter = data.headSet( last, inclusive ).descendingIterator();
        while ( result.size() != elementCount && iter.hasNext() )
            result.add( iter.next() );
        return result.result();
    }

    /**
	 * @return up to elementCount observations that occur logically after
     * timeTick
	 */
	public static <T> BoundTimeSeries<T> takeAfter( int elementCount, long timeTick, ObservationCollection<T> data ) {
        // Same selection as the BoundTimeSeries takeAfter overload, applied to an
        // ObservationCollection.
        if ( data.isEmpty() || timeTick > data.last().getTimeTick() )
            return new BoundTimeSeries<>( Observations.empty() );
        var result = Observations.<T>newBuilder();
        var first = timeTick < data.first().getTimeTick()
                    ? (Long) data.first().getTimeTick()
                    : timeTick == data.last().getTimeTick()
                      ? null
                      : timeTick;
        if ( first == null ) {
            return new BoundTimeSeries<>( Observations.empty() );
        }
        boolean inclusive = first != timeTick;
        Iterator<Observation<T>> iter = data.tailSet( first, inclusive ).iterator();
        while ( result.size() != elementCount && iter.hasNext() )
            result.add( iter.next() );
        return result.result();
	}

    /**
     * Double-centres each array's pairwise absolute distances by subtracting row and column means
     * and adding the grand mean. It then averages the products of matching centred entries over
     * all n² pairs, which gives the squared sample distance covariance. Both arrays must have the
     * same length.
     */
    public static double distanceCovariance( double[] dataSetX, double[] dataSetY ){
		var sampleSize = dataSetX.length;

		var distX 	= rowMeanDistances( dataSetX );
		// Absolute distances are symmetric, so row and column means coincide.
		var distY 	= columnMeanDistances( dataSetX );
		var	distMn 	= grandMeanDistance( dataSetX );

		var distEx	= rowMeanDistances( dataSetY );
		var distEy  = columnMeanDistances( dataSetY );
		var	distEn  = grandMeanDistance( dataSetY );

		var sqrCorrectedX = new double[ sampleSize ][ sampleSize ];
		for ( int row = 0; row < sampleSize; row++ ){
			for ( int col = 0; col < sampleSize; col++ ){
				var abs = Math.abs( dataSetX[ row ] - dataSetX[ col ] );
				var correctedDist = abs - distX[ row ] - distY[ col ] + distMn;
				var absEx = Math.abs( dataSetY[ row ] - dataSetY[ col ] );
				var correctedDistEx = absEx - distEx[ row ] - distEy[ col ] + distEn;
				sqrCorrectedX[ row ][ col ] += correctedDist * correctedDistEx;
			}
		}

		double dcov = 0.0;
		for ( int i = 0; i < sampleSize; i++ )
			for ( int j = 0; j < sampleSize; j++ )
				dcov += sqrCorrectedX[ i ][ j ];

        // E.g. X = Y = [0, 1]: row and column means 0.5, grand mean 0.5, centred entries ±0.5,
        // products 0.25, sum 1, divided by 4 gives 0.25. An empty input gives 0.0 / 0, which is
        // NaN.
        dcov /= sampleSize * sampleSize; // normalize the covariance
		return dcov;
	}

	public static double distanceVariance( double[] dataSet ){
		// Equals distanceCovariance of the array with itself, e.g. [0, 1] gives 0.25.
		var sampleSize = dataSet.length;
		var distX 	= rowMeanDistances( dataSet );
		var distY 	= columnMeanDistances( dataSet );
		var	distMn 	= grandMeanDistance( dataSet );

		var sqrCorrectedX = new double[ sampleSize ][ sampleSize ];
		for ( int row = 0; row < sampleSize; row++ ){
			for ( int col = 0; col < sampleSize; col++ ){
				var abs = Math.abs( dataSet[ row ] - dataSet[ col ] );
				var correctedDist = abs - distX[ row ] - distY[ col ] + distMn;
				sqrCorrectedX[ row ][ col ] += correctedDist * correctedDist;
			}
		}

		// sum all entries
		double dcor = 0.0;
		for ( int i = 0; i < sampleSize; i++ )
			for ( int j = 0; j < sampleSize; j++ )
				dcor += sqrCorrectedX[ i ][ j ];

        dcor /= sampleSize * sampleSize; // normalize the variance
		return dcor;
	}

	private static double[] rowMeanDistances( double[] dataSet ){
		var result = new double[ dataSet.length ];
		for ( int i = 0; i < dataSet.length; i++ ){
			double sum = 0.0;
			for ( int j = 0; j < dataSet.length; j++ ){
				sum += Math.abs( dataSet[ i ] - dataSet[ j ] );
			}
			result[ i ] = sum / dataSet.length;
		}
		return result;
	}

	private static double[] columnMeanDistances( double[] dataSet ){
		var result = new double[ dataSet.length ];
		for ( int i = 0; i < dataSet.length; i++ ){
			double sum = 0;
			for ( int j = 0; j < dataSet.length; j++ ){
				sum += Math.abs( dataSet[ j ] - dataSet[ i ] );
			}
			result[ i ] = sum / dataSet.length;
		}
		return result;
	}

	private static double grandMeanDistance( double[] dataSet ){
		double result = 0.0;
		for ( int i = 0; i < dataSet.length; i++ ){
			for ( int j = 0; j < dataSet.length; j++ ){
				result += Math.abs( dataSet[ i ] - dataSet[ j ] );
			}
		}
		// Averages |x_i - x_j| over all n² ordered pairs, self-pairs included.
		return result / ( dataSet.length * dataSet.length );
	}

	public static UnsupportedOperationException unsupported( String message ){
		// Returns the exception without throwing it, so callers write throw unsupported(...).
		return new UnsupportedOperationException( message + " not supported" );
	}
}
