package com.ibm.research.time_series.transforms.transformers.stats.granger;

import java.io.Serializable;

/**
 * The result of a Granger causality test: the F statistic, the R squared of the full model and
 * the p value of the F statistic.
 */
public class GrangerTestResult implements Serializable {
    private static final long serialVersionUID = 2457613698427781307L;

    private final double fStat;
    private final double r2;
    private final double pValue;

    public GrangerTestResult(double fStat, double r2, double pValue) {
        this.fStat = fStat;
        this.r2 = r2;
        this.pValue = pValue;
    }

    public double getFStat() {
        return fStat;
    }

    public double getR2() {
        return r2;
    }

    public double getPValue() {
        return pValue;
    }

    @Override
    public String toString() {
        return "fStat: " + fStat + "\nr2: " + r2 + "\npValue: " + pValue;
    }
}
