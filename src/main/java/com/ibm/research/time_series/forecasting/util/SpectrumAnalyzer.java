package com.ibm.research.time_series.forecasting.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SamplesPerSeasonComparator;

public class SpectrumAnalyzer {

	/**
	 * This method computes the magnitude spectrum from a time-domain signal. It ensures that the DC component is removed from
	 * the spectrum. Each returned item contains, in the samplesPerSeason field, the number of samples per season and, in the
	 * power field, the power (i.e. the FFT magnitude) of that component.
	 * 
	 * @param signal
	 *            the time-domain signal to analyze.
	 * @return the spectrum as a list of frequency and power for each component.
	 */
	public static List<PowerMeasure> computeSpectrum(double signal[]) {
		// detrend (remove slope and average)
		signal = Arrays.copyOf(signal, signal.length);
		// Detrending works on the copy above, so the caller's array is unchanged.
		MathUtil.removeSlopeAndAverage(signal);
		List<PowerMeasure> spectrum = SpectrumAnalyzer.computeUnbiasedSpectrum(signal);
		// drop the DC component from the spectrum
		if (!spectrum.isEmpty() && Double.isInfinite(spectrum.get(0).getSamplesPerSeason())) {
			spectrum.remove(0);
		}
		return spectrum;
	}

	/**
	 * This method computes the magnitude spectrum from a time-domain signal. Each returned item contains, in the
	 * samplesPerSeason field, the number of samples per season and, in the power field, the power (i.e. the FFT magnitude)
	 * of that component.
	 * 
	 * @param signal
	 *            the time-domain signal to analyze.
	 * @return the spectrum as a list of frequency and power for each component.
	 */
	public static List<PowerMeasure> computeUnbiasedSpectrum(double signal[]) {
		int samplesPerSignal = signal.length;
		int maxPeriod = samplesPerSignal / 2;

		FFT fft = new FFT();
		double magnitude[] = fft.fftMag(signal);

		List<PowerMeasure> spectrum = new ArrayList<PowerMeasure>();

		for (int i = 0; i < magnitude.length; i++) {
			double power = magnitude[i];
			double period = periodOfIndex(i, magnitude.length);
			// Index 0 gives frequency 0.0 and so an infinite period, so it is never kept; the
			// limit is half the signal length.
			if (period <= maxPeriod) {
				spectrum.add(new PowerMeasure(period, power));
			}
		}
		return spectrum;
	}

	/**
	 * Component 4 of a 64-long spectrum gives 4 / 128 = 0.03125, a period of 32 samples.
	 */
	private static double normalizedFrequency(double component, int spectrumSize) {
		return component / spectrumSize / 2;
	}

	/**
	 * Converts from index in the array returned from <code>FFT.fftMag</code> to period, in number of samples.
	 * @param component the (possibly fractional) index in the magnitude spectrum.
	 * @param spectrumSize the length of the magnitude spectrum.
	 * @return the period, in number of samples.
	 */
	private static double periodOfIndex(double component, int spectrumSize) {
		return 1.0 / normalizedFrequency(component, spectrumSize);
	}
	
	/**
	 * This method finds resonances in a time-domain signal. The power of each resonance must exceed the specified fraction of
	 * the highest frequency component.
	 * 
	 * @param signal
	 *            the time-domain signal to analyze.
	 * @param powerPercentageThreshold
	 * the minimum fraction of the highest frequency component that must be contained in a component. Thus 0.1 means 10% of the
	 * highest frequency component is the minimum that a component must exceed to be regarded as a resonance.
	 * @return the resonances (i.e. major frequency components) of the time-domain signal.
	 */
	public static List<PowerMeasure> findResonances(double signal[], double powerPercentageThreshold) {
		// detrend (remove slope and average)
		signal = Arrays.copyOf(signal, signal.length);
		MathUtil.removeSlopeAndAverage(signal);

		int samplesPerSignal = signal.length;
		int maxPeriod = samplesPerSignal / 2;

		FFT fft = new FFT();
		double magnitude[] = fft.fftMag(signal);

		List<PowerMeasure> spectrum = new ArrayList<PowerMeasure>();

		int maxIndices[] = MathUtil.findMaxima(magnitude);
		
		// Index 0 is left out, so the average cannot raise the threshold.
		double maxPower = 0.0;
		// we start from i = 1 instead of 0, since component[0] is the average
		for (int i=1; i<magnitude.length; i++) {
			if (magnitude[i] > maxPower) {
				maxPower = magnitude[i];
			}
		}
		// A fraction of 0.1 and a largest bin of 50 give 5; a peak must exceed it strictly.
		double powerThreshold = powerPercentageThreshold * maxPower;
		for (int i = 0; i < maxIndices.length; i++) {
			int max = maxIndices[i];
			double power = magnitude[max];
			if (power > powerThreshold) {
				if (max == 0)
					continue; //Not interested in the DC component
				double maxPowerPoint[] = interpolatePeak(magnitude, max);
				power = maxPowerPoint[1];
				double period = periodOfIndex(maxPowerPoint[0], magnitude.length);
				// The rounded period is tested but the unrounded one is stored, so periods up to
				// maxPeriod + 0.5 are kept.
				double roundedPeriod = Math.round(period);
				if (roundedPeriod <= maxPeriod) {
					spectrum.add(new PowerMeasure(period, power));
				}
			
			}
		}

		// compareTo orders by power, so this puts the strongest first.
		Collections.sort(spectrum);
		Collections.reverse(spectrum);
		return spectrum;
	}

	/**
	 * This method determines which of the sub-seasons of spectrum components to remove. A period is removed and its power
	 * added to a longer period if dividing the longer period by it leaves a relative remainder within the tolerance.
	 * 
	 * @param spectrum in which periods share a GCD.
	 * @param remainderTolerance the fraction of the remainder that is allowed.
	 * @param ignoreStronger try to remove weaker frequency components.
	 * @return the spectrum, excluding harmonics.
	 */
	public static List<PowerMeasure> removeSubSeasons(List<PowerMeasure> spectrum, double remainderTolerance, 
				boolean ignoreStronger) {
		List<PowerMeasure> copy = new ArrayList<PowerMeasure> (spectrum);
		List<PowerMeasure> dividers = new ArrayList<PowerMeasure>();

		Collections.sort(copy, new SamplesPerSeasonComparator());// sort in decreasing order
		Collections.reverse(copy);
		int len = copy.size();

		for (int k = 0; k < len; k++) {
			PowerMeasure pm1 = copy.get(k);
			double samplesPerSeason1 = pm1.getSamplesPerSeason();
			double power1 = pm1.getPower();
			for (int k2 = k + 1; k2 < len; k2++) {
				double power2;
				PowerMeasure pm2 = copy.get(k2);
				// PowerMeasure does not override equals, so this tests identity against the
				// absorbed objects.
				if (dividers.contains(pm2)) {
					continue;
				}
				double samplesPerSeason2 = pm2.getSamplesPerSeason();
				power2 = pm2.getPower();
				if (ignoreStronger && power2 > power1) { // we found a component that is stronger than the current one, we ignore it
					continue;
				}
				
				double max = samplesPerSeason2;
				double min = samplesPerSeason1;
				if (samplesPerSeason1 > samplesPerSeason2) {
					max = samplesPerSeason1;
					min = samplesPerSeason2;
				}
				// The remainder is folded to the distance from the nearest multiple, then scaled
				// by the longer period: 23.5 and 12 give 11.5, folded to 0.5, and 0.5 / 23.5 is
				// about 0.021.
				double remainder = max % min;
				double min2 = min / 2;
				if (remainder > min2) {
					remainder = min - remainder;
				}
				double rem = remainder / max;
				boolean similarRem = rem <= remainderTolerance;
				if (similarRem && !dividers.contains(pm2)) {
					power1 += power2;
					copy.set(k, new PowerMeasure(samplesPerSeason1, power1)); // add the extra power to the current component
					dividers.add(pm2); // we consolidated the component, this one will be removed.
				}
			}
		}
		List<PowerMeasure> retVal = new ArrayList<PowerMeasure>();
		for (PowerMeasure pm : copy) {
			if (!dividers.contains(pm)) {
				retVal.add(pm);
			}
		}
		Collections.sort(retVal);
		Collections.reverse(retVal);
		return retVal;
	}
	
	/**
	 * Rounds off the components of a spectrum and keeps the highest power for those belonging to the same bin. 
	 * @param spectrum to round off 
	 * @return the rounded off spectrum, sorted by decreasing power.
	 */
	public static List<PowerMeasure> periodToIntegers(List<PowerMeasure> spectrum) {
		// this method only uses existing periods, and does not interpolate.
		Map<Integer, Double> hist = new HashMap<Integer, Double>();
		for (PowerMeasure pm : spectrum) {
			double pwr = pm.getPower();
			double instant = pm.getSamplesPerSeason();
			// 11.6 and 12.4 both round to 12, and that bin keeps the larger power.
			int pp = (int) Math.round(instant);
			Double dbVal;
			if ((dbVal = hist.get(pp)) != null) {
				pwr = Math.max(dbVal, pwr);
			}
			hist.put(pp, pwr);
		}
		List<PowerMeasure> reducedPowSptrm = new ArrayList<PowerMeasure>();
		// HashMap order is unspecified, so only the sort below fixes the order.
		for (Integer instant : hist.keySet()) {
			Double dbl = hist.get(instant);
			reducedPowSptrm.add(new PowerMeasure(instant, dbl));
		}
		Collections.sort(reducedPowSptrm);
		Collections.reverse(reducedPowSptrm);
		return reducedPowSptrm;
	}
	
	/**
	 * This method calculates a real component position and real power of a resonance in a magnitude spectrum.
	 * @param magnitude the magnitude spectrum to analyze.
	 * @param maxIdx the position containing a peak or maximum.
	 * @return the resonance position and power
	 */
	private static double[] interpolatePeak(double[] magnitude, int maxIdx) {
		// A five-bin window centred on the peak, shortened at either end; with 10 bins and a peak
		// at 8 it covers bins 6 to 9.
		int windowSize = 5;
		int start = 0;
		int end = maxIdx + (windowSize / 2) + 1;
		int length = windowSize;
		if (end >= magnitude.length) {
			int diff = end - magnitude.length;
			length -= diff;
			start = maxIdx - windowSize / 2;
			if (start < 0) {
				length += start;
				start = 0;
			}
		} else if (maxIdx - windowSize / 2 < 0) {
			int diff = -(maxIdx - windowSize / 2);
			length -= diff;
			start = 0;
		} else {
			start = maxIdx - windowSize / 2;
		}

		double[] series = new double[length];
		for (int i = 0; i < series.length; i++) {
			series[i] = magnitude[i + start];
		}

		int refinementFactor = 100;
		double[] refinedSeries = MathUtil.resample(series, length * refinementFactor, true);
		// Double.MIN_VALUE is the smallest positive double; if nothing exceeds it, position start
		// and that power are returned.
		double max = Double.MIN_VALUE;
		int maxIndex = 0;
		for (int i = 0; i < length * refinementFactor; i++) {
			if (refinedSeries[i] > max) {
				maxIndex = i;
				max = refinedSeries[i];
			}
		}
		// Start 10, length 5 and maxIndex 250 give 10 + 5 * 250 / 500 = 12.5.
		double maxIndexDouble = start + length * (double) maxIndex / (length * refinementFactor);
		double results[] = new double[2];
		results[0] = maxIndexDouble;
		results[1] = max;
		return results;
	}

	/**
	 * This method regenerates a new time-series with refinementFactor points added between every two points of the original
	 * time-series. The added points are computed by means of linear interpolation between every two points of the given series.
	 * @param series the time-series to refine.
	 * @param refinementFactor the number of points to add between every two points; 0 returns the series itself.
	 * @return the refined time-series.
	 */
	public static double[] refine(double series[], int refinementFactor) {
		// Returns the same array, not a copy.
		if (refinementFactor == 0) {
			return series;
		}
		// Three points with a factor of 2 give 2 * 3 + 1 = 7.
		int newLength = (series.length - 1) * (refinementFactor + 1) + 1;
		double refinedSeries[] = new double[newLength];
		long i1 = 0;
		// i1 and i2 are the refined positions of the two original points.
		long i2 = i1 + refinementFactor + 1;
		int counter = 0;
		for (int i = 0; i < series.length - 1; i++) {
			double v1 = series[i];
			double v2 = series[i + 1];
			for (int j = 0; j < refinementFactor + 1; j++) {
				double newXValue = counter;
				double intermediateValue = LinearInterpolation.interpolate(i1, v1, i2, v2, newXValue);
				refinedSeries[counter++] = intermediateValue;
			}
			i1 += refinementFactor + 1;
			i2 = i1 + refinementFactor + 1;
		}
		// The loop never writes the last slot, so the last original point is copied here; a
		// one-point series yields only it.
		refinedSeries[refinedSeries.length - 1] = series[series.length-1];
		return refinedSeries;
	}

	/**
	 * Ordered by power alone; equals is not overridden, so measures with equal fields stay
	 * distinct.
	 */
	public static class PowerMeasure implements Comparable<PowerMeasure> {
		protected final double samplesPerSeason;
		protected final double power;

		public PowerMeasure(int samplesPerSeason, double power) {
			this.samplesPerSeason = samplesPerSeason;
			this.power = power;
		}

		public PowerMeasure(double samplesPerSeason, double power) {
			this.samplesPerSeason = samplesPerSeason;
			this.power = power;
		}
		
		@Override
		public int compareTo(PowerMeasure o) {
			if (this.power < o.power) {
				return -1;
			} else if (this.power > o.power) {
				return 1;
			} else {
				return 0;
			}
		}

		public double getSamplesPerSeason() {
			return samplesPerSeason;
		}

		public double getPower() {
			return power;
		}
		
		@Override
		public String toString() {
			return "(samples/season=" + samplesPerSeason+", power="+power+")";
		}
	}
}
