package com.ibm.research.time_series.forecasting.util;

/**
 * Selects a season length based on resampling the signal. The signal of length N is resampled to a power of
 * two length larger than N, i.e. 2^(floor(log2(N)) + 1 + offset), with a step of (N-1)/(length-1) between the
 * new samples.
 * <p>
 * The resonances are computed on the resampled signal and reported scaled by the step, i.e. in terms of the
 * original sampling.
 */
class RegularResamplingFFTSeasonSelector extends RegularFFTSeasonSelector implements IRegularSeasonSelector {
    /**
     * Holds the distance between resampled points, measured in original samples, together with the
     * resampled signal.
     */
    public static class Resampling {
        double step;
        double[] samples;

        public Resampling(double step, double[] samples) {
            this.step = step;
            this.samples = samples;
        }
    }

    private static final long serialVersionUID = 116289605908753308L;

    /**
     * Static, so every instance shares it. With 1, the target length is 2^(p+1).
     */
    private static int exponentOffset = 1;

    /**
     * Resamples the signal to a length of a power of 2 (+offset)
     * 
     * @param rawData
     *            the signal
     * @param offset
     *            offset added to the exponent
     * @return the step and the resampled signal
     */
    private static Resampling resample(double[] rawData, int offset) {
        int n = rawData.length;
        // For example, n=100 gives log2 of about 6.64, p=7, ng=2^8=256 and step 99/255, about
        // 0.388. n=1 gives ng=4 and step 0.
        double logN = Math.log10(n) / Math.log10(2);
        int p = (int) (logN + 1.0);
        int ng = (int) Math.pow(2, p + offset);

        // The step maps a resampled index back to an original index, so the first and last samples
        // line up.
        double step = (rawData.length - 1) / (ng - 1.0);

        // resample
        boolean circular = false;
        double[] newData = MathUtil.resample(rawData, ng, circular);

        return new Resampling(step, newData);
    }

    /**
     * The base varargs getSeasonLength calls this method, so input given there is resampled as
     * well.
     */
    @Override
    public int getSeasonLength(double[] values, int maxSeasonLenth) {
        Resampling resam = resample(values, exponentOffset);

        // The step acts as the season scale. For example, a period of 64 resampled points times
        // 0.388 is about 24.8, reported as 25.
        return super.getSeasonLength(resam.samples, maxSeasonLenth, true, resam.step);
    }

    @Override
    public int[] getMultiSeasonLength(int maxSeasons, double[] values, int maxSeasonLength, boolean useDefaulSubSeasonFilter) {
        Resampling resam = resample(values, exponentOffset);

        return super.getMultiSeasonLength(maxSeasons, resam.samples, maxSeasonLength, useDefaulSubSeasonFilter, resam.step);
    }
}
