package com.ibm.research.time_series.forecasting.util;

import java.util.Arrays;
import java.util.List;

import com.ibm.research.time_series.forecasting.util.SpectrumAnalyzer.PowerMeasure;

/**
 * A seasonal selector for regular time series. This selector uses an FFT to find resonances (peaks) of
 * specific
 * periods.
 * <p>
 * This selector requires at least as many samples as two times the season length. If less are required, the
 * {@link RegularResamplingFFTSeasonSelector} can be used.
 */
public class RegularFFTSeasonSelector implements IRegularSeasonSelector {
    /**
     * The default power threshold used to filter FFT peaks...
     */
    public static final double DEFAULT_POWER_THRESHOLD = 0.25;

    /**
     * The default maximum season length used to filter out large season lengths
     */
    public static final int DEFAULT_MAX_SEASON_LEN = 0;

    /**
     * The default percent delta between the invidual detected season lengths... If
     * seasons are very close to each other, the smaller one will be throw out
     */
    public static final double DEFAULT_SUB_SEASON_PERCENT_DELTA = .001;

    private static final long serialVersionUID = 7476966024936000330L;

    private final double powerThreshold;
    private final double subSeasonPercentDelta;
    private final int maxSeasonLength;

    /**
     * Create a season selector with the default parameters
     */
    public RegularFFTSeasonSelector() {
        this(DEFAULT_POWER_THRESHOLD, DEFAULT_SUB_SEASON_PERCENT_DELTA, DEFAULT_MAX_SEASON_LEN);
    }

    /**
     * Create a season selector with the specified max season length
     * 
     * @param maxSeasonLength
     *            max season length used to filter out large season lengths
     */
    public RegularFFTSeasonSelector(int maxSeasonLength) {
        this(DEFAULT_POWER_THRESHOLD, DEFAULT_SUB_SEASON_PERCENT_DELTA, maxSeasonLength);
    }

    /**
     * Create a season selector with non-default sub-season fitlering ability
     * 
     * @param subSeasonPercentDelta
     *            percent delta between the invidual detected season lengths... If
     *            seasons are very close to each other, the smaller one will be throw out
     */
    public RegularFFTSeasonSelector(double subSeasonPercentDelta) {
        this(DEFAULT_POWER_THRESHOLD, subSeasonPercentDelta, DEFAULT_MAX_SEASON_LEN);
    }

    /**
     * Create a season selector with non-default sub-season delta and max season length parameters
     * 
     * @param subSeasonPercentDelta
     *            percent delta between the invidual detected season lengths... If
     *            seasons are very close to each other, the smaller one will be throw out
     * 
     * @param maxSeasonLength
     *            max season length used to filter out large season lengths
     */
    public RegularFFTSeasonSelector(double subSeasonPercentDelta, int maxSeasonLength) {
        this(DEFAULT_POWER_THRESHOLD, subSeasonPercentDelta, maxSeasonLength);
    }

    /**
     * Create a season selector with a non-default power threshold and sub-season fitlering ability
     * 
     * @param powerThreshold
     *            power threshold used to filter FFT peaks...
     * 
     * @param subSeasonPercentDelta
     *            percent delta between the invidual detected season lengths... If
     *            seasons are very close to each other, the smaller one will be throw out
     */
    public RegularFFTSeasonSelector(double powerThreshold, double subSeasonPercentDelta) {
        this(powerThreshold, subSeasonPercentDelta, DEFAULT_MAX_SEASON_LEN);
    }

    /**
     * Create a season selector with the specified power threshold and season parameters
     * 
     * @param powerThreshold
     *            power threshold used to filter FFT peaks...
     * 
     * @param subSeasonPercentDelta
     *            percent delta between the invidual detected season lengths... If
     *            seasons are very close to each other, the smaller one will be throw out
     * 
     * @param maxSeasonLength
     *            max season length used to filter out large season lengths
     */
    public RegularFFTSeasonSelector(double powerThreshold, double subSeasonPercentDelta, int maxSeasonLength) {
        super();
        this.powerThreshold = powerThreshold;
        this.subSeasonPercentDelta = subSeasonPercentDelta;
        this.maxSeasonLength = maxSeasonLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector#getSeasonLength(double
     * )
     */
    @Override
    public int getSeasonLength(double... values) {
        // Uses the configured maximum; 0 means no limit. A subclass that overrides the
        // two-argument form also handles this varargs entry.
        return getSeasonLength(values, this.maxSeasonLength);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector#getSeasonLength(double
     * [], int)
     */
    @Override
    public int getSeasonLength(double[] values, int maxSeasonLenth) {
        // A scale of 1.0 reports periods in the input's own sampling, and the more-than-four
        // cut-off is turned on.
        return getSeasonLength(values, maxSeasonLenth, true, 1.0D);
    }

    protected List<PowerMeasure> getResonances(double[] values, boolean useDefaulSubSeasonFiltering) {
        // Sub-season removal runs on the output of periodToIntegers, so the order of these two
        // calls matters.
        List<PowerMeasure> results = SpectrumAnalyzer.findResonances(values, powerThreshold);
        results = SpectrumAnalyzer.periodToIntegers(results);

        // filter sub-seasons with the configured delta if it is > 0,
        // otherwise use the default
        if (subSeasonPercentDelta > 0) {
            results = SpectrumAnalyzer.removeSubSeasons(results, subSeasonPercentDelta, false);
        } else {
            results = SpectrumAnalyzer.removeSubSeasons(results, DEFAULT_SUB_SEASON_PERCENT_DELTA, true);
        }

        // More than four resonances left after filtering is treated as no season. The caller then
        // gets -1 or an empty array.
        if (useDefaulSubSeasonFiltering) {
            if (results.size() > 4) {
                results.clear(); // Do not return season
            }
        }
        return results;
    }

    protected int getSeasonLength(double[] values, int maxSeasonLenth, boolean useDefaulSubSeasonFiltering,
            double seasonScale) {
        List<PowerMeasure> results = getResonances(values, useDefaulSubSeasonFiltering);
        // -1 means no seasonal component; callers must check for it before using the length.
        if (results == null || results.size() == 0) {
            // no seasonal component found
            return -1;
        }

        // Only the first resonance is used. For example, 11.6 samples per season with scale 1
        // gives pm 11.6, rounded to 12; adding .5 and truncating rounds half up for non-negative
        // values.
        double pm = (results.get(0).getSamplesPerSeason() * seasonScale);
        int rounded = (int) (pm + .5);

        // This test uses pm + .5, not the rounded value. With a maximum of 12 and pm 11.6 it takes
        // this path, and selectSeasonLengths still keeps 12 because it compares rounded lengths.
        if (maxSeasonLenth > 0 && pm + .5 > maxSeasonLenth) {
            // need to filter
            int lengths[] = selectSeasonLengths(1, results, maxSeasonLenth, seasonScale);
            // When no resonance fits under the maximum, the result is 1, not -1.
            if (lengths.length == 0) {
                pm = 1;
            } else {
                pm = lengths[0];
            }
            // Values from selectSeasonLengths are already whole numbers, so this cast loses
            // nothing.
            rounded = (int) (pm);
        }
        return rounded;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector#getMultiSeasonLength
     * (int, double[], int, boolean)
     */
    @Override
    public int[] getMultiSeasonLength(int maxSeasons, double[] values, int maxSeasonLength,
            boolean useDefaulSubSeasonFilter) {
        // A scale of 1.0 keeps periods in the input's own sampling.
        return getMultiSeasonLength(maxSeasons, values, maxSeasonLength, useDefaulSubSeasonFilter, 1.0D);
    }

    /**
     * Gets up to the given number of season lengths using the configured max season length.
     * 
     * @param maxSeasons
     *            maximum number of seasons to return, 0 for all
     * @param values
     *            the signal
     * @return the detected season lengths
     */
    public int[] getMultiSeasonLength(int maxSeasons, double... values) {
        // Uses the configured maximum with the more-than-four cut-off turned on. A subclass
        // override of the four-argument form also applies here.
        return getMultiSeasonLength(maxSeasons, values, this.maxSeasonLength, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector#getMultiSeasonLength
     * (int, double[], int)
     */
    @Override
    public int[] getMultiSeasonLength(int maxSeasons, double[] values, int maxSeasonLenth) {
        return getMultiSeasonLength(maxSeasons, values, maxSeasonLenth, true);
    }

    protected int[] getMultiSeasonLength(int maxSeasons, double[] values, int maxSeasonLength,
            boolean useDefaulSubSeasonFiltering, final double seasonScale) {
        List<PowerMeasure> results = getResonances(values, useDefaulSubSeasonFiltering);
        return selectSeasonLengths(maxSeasons, results, maxSeasonLength, seasonScale);
    }

    /**
     * Scales and rounds the passed in seasons, drops those longer than the passed in max season length and
     * keeps at most the given number of seasons.
     * 
     * @param maxSeasons
     *            maximum number of seasons to return, 0 for all
     * @param results
     *            the detected resonances
     * @param maxSeasonLength
     *            max season length, 0 for no limit
     * @param seasonScale
     *            factor applied to the samples per season
     * @return the selected season lengths
     */
    private static int[] selectSeasonLengths(int maxSeasons, List<PowerMeasure> results, int maxSeasonLength,
            double seasonScale) {
        int[] lengths;
        int valid = 0;

        // This check comes before the empty-input check, so a negative count always throws.
        if (maxSeasons < 0) {
            throw new IllegalArgumentException("numseasons must be at least 0");
        }

        // Null or empty input gives an empty array, never null.
        if (results == null || results.size() == 0) {
            return new int[0];
        }

        lengths = new int[results.size()];
        int i = 0;
        for (PowerMeasure pm : results) {
            // Rounds the same way as getSeasonLength. A 0 marks a season that was dropped for
            // being too long.
            int spd = (int) ((pm.getSamplesPerSeason() * seasonScale) + .5);
            if (maxSeasonLength > 0 && spd > maxSeasonLength) {
                spd = 0;
            } else {
                valid++;
            }

            lengths[i++] = spd;
        }
        if (valid == 0) {
            return new int[0];
        } else if (valid != lengths.length) {
            // Compaction keeps the order of the resonance list.
            int[] vlengs = new int[valid];
            // filter out non-valid
            int index = 0;
            for (int len : lengths) {
                if (len != 0) {
                    vlengs[index++] = len;
                }
            }

            lengths = vlengs;
        }

        // Keeps the first entries in resonance order, and 0 keeps them all. For example, a limit
        // of 3 turns {24,168,12,7} into {24,168,12}.
        if (maxSeasons > 0 && lengths.length > maxSeasons) {
            lengths = Arrays.copyOfRange(lengths, 0, maxSeasons);
        }

        return lengths;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector#clone()
     */
    @Override
    public IRegularSeasonSelector clone() {
        RegularFFTSeasonSelector retVal;
        try {
            // The fields are final primitives, so the copy made by super.clone shares no mutable
            // state. If cloning fails, the stack trace is printed and null is returned.
            retVal = (RegularFFTSeasonSelector) super.clone();
            return retVal;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Two full seasons are needed. For example, a season of 24 requires 48 samples.
     */
    @Override
    public int getRequiredSamples(int rawSeasonLength) {
        // require two seasons
        return 2 * rawSeasonLength;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, and hashes the doubles by bit pattern so the
        // result stays consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + maxSeasonLength;
        long temp;
        temp = Double.doubleToLongBits(powerThreshold);
        result = prime * result
                + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(subSeasonPercentDelta);
        result = prime * result
                + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also accepts subclasses, so a resampling selector with the same parameters
        // equals a plain one.
        if (!(obj instanceof RegularFFTSeasonSelector)) {
            return false;
        }
        RegularFFTSeasonSelector other = (RegularFFTSeasonSelector) obj;
        if (maxSeasonLength != other.maxSeasonLength) {
            return false;
        }
        // Comparing by bits treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // hashCode.
        if (Double.doubleToLongBits(powerThreshold) != Double
                .doubleToLongBits(other.powerThreshold)) {
            return false;
        }
        if (Double.doubleToLongBits(subSeasonPercentDelta) != Double
                .doubleToLongBits(other.subSeasonPercentDelta)) {
            return false;
        }
        return true;
    }
}
