package com.ibm.research.time_series.forecasting.util;

import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Implements the FFT.
 */
public final class FFT
{
	/**
	 * Example: 100 samples pad to 128 and then to 2048. The extra zeros sample the spectrum more
	 * finely but add no information.
	 */
	protected final static int EXTRA_PADDING_MULTIPLIER = 16;
	
	/**
	 * Property name against which the value is checked for the
	 * windowing function to use. Can be {@value #HAMMING_WINDOWING_PROPERTY_VALUE}
	 * or {@value #HANNING_WINDOWING_PROPERTY_VALUE}.
	 */
	public static final String WINDOWING_PROPERTY_NAME = "fft.windowing";
	
	/**
	 * Property value which enables Hamming windowing. A windowing function should 
	 * reduce spectral leakage.
	 */
	public static final String HAMMING_WINDOWING_PROPERTY_VALUE = "hamming";
	
	/**
	 * Property value which enables Hanning windowing. A windowing function should 
	 * reduce spectral leakage.
	 */
	public static final String HANNING_WINDOWING_PROPERTY_VALUE = "hanning";
	
	/**
	 * Default behavior is to use Hamming windowing.
	 */
	public static final String DEFAULT_WINDOWING = HAMMING_WINDOWING_PROPERTY_VALUE;
	
	/**
	 * Read once when the class loads, so later property changes have no effect. Any value other
	 * than the two known names leaves both flags false and disables windowing.
	 */
	public static final boolean USE_HAMMING_WINDOW = HAMMING_WINDOWING_PROPERTY_VALUE.equals(PMProperties.instance().getProperty(WINDOWING_PROPERTY_NAME, DEFAULT_WINDOWING));
	public static final boolean USE_HANNING_WINDOW = HANNING_WINDOWING_PROPERTY_VALUE.equals(PMProperties.instance().getProperty(WINDOWING_PROPERTY_NAME, DEFAULT_WINDOWING));

	public final double[] fftMag(ITimeseries s)
	{
		return fftMag(s.getValues());
	}
	
	/**
	 * Pads the input with 0.0 values up to the next integral power of 2 of its length,
	 * multiplied by {@value #EXTRA_PADDING_MULTIPLIER}.
	 * @param values input to pad.
	 * @return a padded array, or the original array if it was not padded.
	 */
	public static double[] padToPowerOfTwo(double[] values) {
	
		// An empty array gives 16 zeros. A power-of-two length such as 64 stops at itself and
		// becomes 1024.
		int nextIntegralPowerOfTwo = 1;
	    while (nextIntegralPowerOfTwo < values.length) {
	        nextIntegralPowerOfTwo <<= 1;
	        if (nextIntegralPowerOfTwo == values.length) break;
	    }
		
		nextIntegralPowerOfTwo *= EXTRA_PADDING_MULTIPLIER;

		if (nextIntegralPowerOfTwo == values.length)
			return values; // already padded

		// pad it out with 0.0 to the integral power of 2
	    double[] extendedInput = new double[nextIntegralPowerOfTwo];
	    System.arraycopy(values, 0, extendedInput, 0, values.length);
	    for (int i = values.length; i < extendedInput.length; ++i) {
	    	extendedInput[i] = 0.0;
	    }
	    
	    return extendedInput;
	}
	
	public final double[] fftMag(double[] values)
	{
		// Windowing
		// Applying the Hamming window reduces spectral leakage.
		double[] windowedValues = values;
		if (USE_HAMMING_WINDOW) {
			windowedValues = MathUtil.applyHammingWindow(values, false);
			// Do NOT add 1 to each of the windows data points so that error does not distort
			// the result
		} else if (USE_HANNING_WINDOW) {
			windowedValues = MathUtil.applyHanningWindow(values, false);
			// Do NOT add 1 to each of the windows data points so that error does not distort
			// the result
		}
		
		// STANDARD normalization leaves the forward output unscaled, so magnitudes grow with the
		// number of input samples.
		FastFourierTransformer fourierTransform = new FastFourierTransformer(
				DftNormalization.STANDARD);

		// The transformer only accepts power-of-two lengths, which is why the input is padded.
		final Complex[] complex = fourierTransform.transform(padToPowerOfTwo(windowedValues), TransformType.FORWARD);
		
		// Real input gives a mirror-symmetric spectrum, so only the first half is kept. Bin i is
		// i/N cycles per sample, where N is the padded length; 100 samples give 1024 bins.
		final double[] mag = new double[complex.length/2];
		for(int i=0;i<mag.length;i++)
		{
			double im = complex[i].getImaginary();
			double re = complex[i].getReal();
			mag[i] = Math.sqrt(re*re + im*im);
		}
		return mag;
	}
}
