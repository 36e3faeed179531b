package com.ibm.research.time_series.transforms.transformers.stats.ljung_box;

/**
 * Results from a Ljung Box test.
 */
public class LjungBoxTest {
    private double q;

    public LjungBoxTest(double q)  {
        this.q = q;
    }

    /**
     * Get the q value yielded by the test.
     * @return q
     */
    public double getQ() {
        return q;
    }

    @Override
    public String toString() {
        // Renders only the bare statistic, for example "12.5", with no label.
        return String.valueOf(q);
    }
}
