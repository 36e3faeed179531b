/*
 * Computes the normalized cross-correlation of two numeric segments at every lag with the FFT.
 * Both series become z-scores, the first spectrum is multiplied by the conjugate of the second,
 * and the real parts of the inverse are scaled and rotated so lag zero sits in the centre. The
 * result is 2n-1 doubles, where n is the first segment's length.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.jtransforms.fft.DoubleFFT_1D;

class CrossCorrelation extends BinaryReducer {

    @Override
    public Object reduceSegment(Segment one, Segment two) {
        double[] oneArray = ((Segment<Double>) one).stream().mapToDouble(Observation::getValue).toArray();
        double[] twoArray = ((Segment<Double>) two).stream().mapToDouble(Observation::getValue).toArray();
        // Lengths may differ: only a warning is printed, and n comes from the first series.
        if (oneArray.length != twoArray.length) {
            System.out.println("WARNING: series lengths are different. Consider padding for accurate results");
        }
        // 2n-1 points cover lags -(n-1) to n-1 without the circular transform wrapping one lag
        // onto another; n = 3 gives lags -2 to 2.
        final int FFT_SIZE = 2 * oneArray.length - 1;

        final int n = oneArray.length;
        final double oneMean = new Mean().evaluate(oneArray);
        final double twoMean = new Mean().evaluate(twoArray);
        final double oneStd = new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation().evaluate(oneArray);
        final double twoStd = new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation().evaluate(twoArray);

        // A constant series cannot be normalized, so FFT_SIZE zeros are returned instead, e.g. 5
        // for n = 3, as ii runs from start-3 to start+1.
        if ((oneStd == 0) || (twoStd == 0)) {
            final List<Double> returnValue = new ArrayList<>();
            for (long ii = one.start - (FFT_SIZE / 2) - 1; ii <= one.start + (FFT_SIZE / 2) - 1; ii++) {
                returnValue.add(0.0);
            }
            return returnValue;
        }

        // Normalize both series
        for (int ii = 0; ii < oneArray.length; ii++) {
            oneArray[ii] = (oneArray[ii] - oneMean) / oneStd;
        }
        for (int ii = 0; ii < twoArray.length; ii++) {
            twoArray[ii] = (twoArray[ii] - twoMean) / twoStd;
        }

        // Pad both series since we will be doing circular convolution 
        double oneArrayPadded[] = new double[2 * FFT_SIZE];
        double twoArrayPadded[] = new double[2 * FFT_SIZE];
        // Complex arrays interleave real and imaginary parts, so each value goes to an even slot
        // and the imaginary slots stay zero.
        for (int ii = 0; ii < oneArray.length; ii++) {
            oneArrayPadded[2 * ii] = oneArray[ii];
        }
        for (int ii = 0; ii < Math.min(twoArray.length, FFT_SIZE); ii++) {
            twoArrayPadded[2 * ii] = twoArray[ii];
        }
        DoubleFFT_1D fft = new DoubleFFT_1D(FFT_SIZE);
        fft.complexForward(oneArrayPadded);
        fft.complexForward(twoArrayPadded);
        
        // Perform complex multiplication with the conjugate of the second series
        double[] complexProduct = new double[twoArrayPadded.length];
        for (int ii = 0; ii < complexProduct.length; ii+=2) {
			double a = oneArrayPadded[ii];
			double b = oneArrayPadded[ii + 1];
			double c = twoArrayPadded[ii];
			// Negating the imaginary part takes the conjugate, which makes the product a
			// correlation rather than a convolution.
			double d = -twoArrayPadded[ii + 1];
			double real = a * c - b * d;
			double imaginary = a * d + b * c;
			complexProduct[ii] = real;
			complexProduct[ii + 1] = imaginary;
		}
        // After the scaled inverse, slot k holds the sum of one[t+k]*two[t] over t, with indices
        // taken modulo FFT_SIZE.
        fft.complexInverse(complexProduct, true);
        
		// Take the real parts scaled by n - 1
		double[] multiplicationResult = new double[FFT_SIZE];

		for (int ii = 0; ii < FFT_SIZE; ii++) {
			// Dividing by n-1 matches the sample standard deviation, so for equal lengths the
			// lag-zero value is the Pearson correlation.
			multiplicationResult[ii] = complexProduct[ii << 1] / (n - 1);
		}
				
		
        // Rotate so that the zero lag lies in the middle
        final double[] result = ArrayUtils.addAll(Arrays.copyOfRange(multiplicationResult, (multiplicationResult.length / 2) + 1, multiplicationResult.length),
                                                  Arrays.copyOfRange(multiplicationResult, 0, (multiplicationResult.length / 2) + 1));
        
        TSBuilder builder = Observations.newBuilder();
        long halfLen = result.length / 2;
        int i = 0;
        for (long ii = one.start - halfLen - 1; ii < one.start + halfLen; ii++) {
            builder.add(new Observation(ii, result[i]));
            i++;
        }
        // Index FFT_SIZE/2+k holds lag k, so for n = 3 the list runs over lags -2 to 2.
        return DoubleStream.of(result).boxed().collect(Collectors.toList());
    }
}
