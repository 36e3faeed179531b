/*
 * Symmetric absolute percentage error, scaled by the sum of both magnitudes. By the triangle
 * inequality, each finite per-pair error lies between 0 and 1. The base class averages these
 * errors.
 */
package com.ibm.research.time_series.forecasting.errors;

// Symmetric Mean Absolute Percent Error (SMAPE)
public class OnlineSMAPE extends AbstractErrorEstimator implements IOnlineErrorEstimator {

    private static final long serialVersionUID = -7808011613509702211L;

    @Override
    public double update(double expected, double actual) {
        final double err;
        // Both zero would otherwise divide 0 by 0 and give NaN; an exact match is scored as no
        // error.
        if (actual == 0.0 && expected == 0.0) {
            err = 0.0; // check to catch the 0,0 error case
        } else {
            // For example, actual 3 and expected 1 give 2 / 4 = 0.5.
            err = Math.abs(actual - expected) / (Math.abs(actual) + Math.abs(expected));
        }
        stats.addSample(err);
        return err;
    }

    @Override
    public OnlineSMAPE clone() {
        return (OnlineSMAPE) super.clone();
    }

}
