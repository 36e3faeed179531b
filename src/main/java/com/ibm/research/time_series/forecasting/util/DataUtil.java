/*
 * Cleanses a series in stages: the mean and standard deviation set a band of avg ±
 * numStdDevs·stddev, values outside it become NaN in a copy, and the NaN gaps are then filled by
 * interpolation against x.
 */
package com.ibm.research.time_series.forecasting.util;

import com.ibm.research.time_series.forecasting.PMException;

public class DataUtil {

    /**
     * Works on a copy, so the caller's array is unchanged; existing NaNs are skipped and stay NaN.
     */
    public static double[] bound(double in[], double min, double max) {
        double[] v = new double[in.length];
        System.arraycopy(in, 0, v, 0, in.length);

        for (int i = 0; i < v.length; i++) {
            double vi;
            if ( (!Double.isNaN(vi = v[i])) && (vi < min || vi > max)) {
                v[i] = Double.NaN;
            }
        }
        return v;
    }

    public static double[] flagOutliers(double in[], double numStdDevs) throws PMException {
        double stddev = MathUtil.stddev(in, true);
        double min, max;
        double delta = numStdDevs * stddev;
        double avg = MathUtil.average(in, true);
        if (Double.isNaN(delta) || Double.isNaN(avg)) {
            throw new PMException("Couldn't calculate one of stddev and/or average");
        }
        // For example, avg 10, stddev 2 and numStdDevs 3 keep values in [4, 16].
        min = avg - delta;
        max = avg + delta;

        double[] v = bound(in, min, max);
        return v;
    }

    public static double[] cleanse(long x[], double in[], double numStdDevs) throws PMException {
        double [] output = flagOutliers(in, numStdDevs);
        // Fills the NaNs in output in place, using x as the positions.
        LinearInterpolation.interpolateNaN(x, output);
        return output;
    }
}
