package com.ibm.research.time_series.forecasting.util;

import java.util.Arrays;

import org.apache.commons.math.distribution.NormalDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;

/**
 * Applies a filter to the y values of an array of data. Filter taps that fall outside
 * the signal are skipped and the result is normalized by the sum of the taps used.
 */
public class Filter {

	/**
	 * Each output is a weighted average centred on i. Taps beyond either end are skipped and the
	 * divisor is the sum of the taps used, so a width-3 box gives (v0 + v1) / 2 at i = 0 rather
	 * than pulling the edges toward zero. An odd width keeps a centre tap. If the used taps sum to
	 * zero, the result is NaN or infinity.
	 */
	public static double[] applyFilter(double[] values, double[] filter) {
		
		if ((filter.length & 0x1) == 0) {
			throw new IllegalArgumentException("filter width must be odd");
		}
		
		final int addToFilter = filter.length / 2;

		final double[] filtered = new double[values.length];

		for (int i = 0; i < values.length; ++i) {
			double filteredValue = 0.0;
			double filterSum = 0.0;
			int filterIndex = 0;

			for (int j = i-addToFilter; filterIndex < filter.length; ++j) {
				
				if (j >= 0 && j < values.length) {
					filteredValue += values[j] * filter[filterIndex];
					filterSum += filter[filterIndex];
				}
				
				++filterIndex;
				
			}
			
			filtered[i] = filteredValue/filterSum;
		}
		
		return filtered;
	}
	
	/**
	 * Create a box filter window of the given size
	 */
	public static double[] createBoxFilter(int windowSize) {
		// There is no odd-width check here; applyFilter rejects even widths.
		double[] window = new double[windowSize];

		Arrays.fill(window, 1.0);
		
		return window;
	}
	
	/**
	 * Create a Gaussian distribution filter window of the given size
	 */
	public static double[] createGaussianFilter(int windowSize) {
		
		if ((windowSize & 0x1) == 0) {
			throw new IllegalArgumentException("filter width must be odd");
		}
		
		double[] filter = new double[windowSize];

		// Example: width 7 gives sigma 2.33 and taps at distances 3, 2, 1 and 0, mirrored. The
		// taps are not normalized because applyFilter divides by their sum.
		double standardDeviation = windowSize / 3.0;
		int halfWindow = windowSize / 2;

		NormalDistribution normalDistribution = new NormalDistributionImpl(0.0, standardDeviation);

		for (int i = 0; i < halfWindow; ++i) {
			double x = halfWindow - i;
			double densityAtX = normalDistribution.density(x);
			filter[i] = densityAtX;
			filter[filter.length-i-1] = densityAtX;
		}
		filter[halfWindow] = normalDistribution.density(0.0);
		
		return filter;
	}
}
