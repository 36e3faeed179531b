/*
 * Objective for picking a Box-Cox lambda. The constructor drops the oldest values so that only
 * whole seasons remain, splits them into one row per season, and precomputes each season's mean
 * and standard deviation. value(lambda) divides each season's deviation by its mean raised to
 * 1-lambda, and returns the coefficient of variation of those ratios. It reuses one buffer, so
 * concurrent calls on one instance overwrite each other.
 */
package com.ibm.research.time_series.forecasting.algorithms.BATS;

import java.util.Arrays;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.stat.descriptive.UnivariateStatistic;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

public class Guerrero_CV implements UnivariateFunction {
	private final double trimmedData[];
	private final double periodMeans[];
	private final double periodStdDevs[];
	private final Mean meanCalculator = new Mean();
	private final StandardDeviation stdDevCalculator = new StandardDeviation();
	private double []scaledValues;

	public Guerrero_CV(double[] y, int period) {
		if(period < 0) {
			throw new IllegalArgumentException("period  must be positive");
		}

		// The period must be at least 2.
		if(period < 2) {
			throw new IllegalArgumentException("period  must be at least 2");
		}
		
		int numFullyCoveredSeasons = y.length/period;
		// Keeps the newest whole seasons. Example: length 10 with period 3 keeps the last 9 values
		// and drops the first one.
		trimmedData = Arrays.copyOfRange(y, y.length - numFullyCoveredSeasons * period, y.length) ;
	
		double[][] yValuesByPeriod = reshapeByPeriod(trimmedData, period);
				
		periodMeans = computePerPeriodStatistic(yValuesByPeriod, meanCalculator);
		// Commons Math StandardDeviation is bias-corrected by default, dividing by n-1.
		periodStdDevs = computePerPeriodStatistic(yValuesByPeriod, stdDevCalculator);		
		
		scaledValues = new double[yValuesByPeriod.length];
	}


	@Override
	public double value(double lambda) {
		int length = scaledValues.length;
		
		for(int i = 0; i < length; i++) {
			// Example: mean 4, deviation 2 and lambda 0.5 give 4^0.5=2, so the ratio is 1.
			double transformedMean = Math.pow(periodMeans[i], 1.0 - lambda);
			scaledValues[i] = periodStdDevs[i]/transformedMean;
		}

		// Standard deviation over mean of the per-season ratios; equal ratios give 0.
		double value = stdDevCalculator.evaluate(scaledValues)/meanCalculator.evaluate(scaledValues);
		return value;
	}

	private static double[][] reshapeByPeriod(double[] y, int period) {
		int numSeasons = y.length/period;
		
		// Always holds when called from the constructor, because the data was already trimmed to
		// whole seasons.
		if(y.length != period * numSeasons) {
			throw new IllegalArgumentException("length of y must be divisible by period");
		}
		
		double[][] yValues = new double[numSeasons][period];		
		
		for(int season = 0; season < numSeasons; season++) {
			for(int index = 0; index < period; index++) {
				yValues[season][index] = y[season * period + index];
			}
		}
		
		return yValues;
	}

	private static double[] computePerPeriodStatistic(double[][]yValuesByPeriod, UnivariateStatistic calculator) {
		int length = yValuesByPeriod.length;
		double[] perPeriodValues = new double[length];
		
		for(int i = 0; i < length; i++) {
			perPeriodValues[i] = calculator.evaluate(yValuesByPeriod[i]);
		}
		
		return perPeriodValues;
	}
}
