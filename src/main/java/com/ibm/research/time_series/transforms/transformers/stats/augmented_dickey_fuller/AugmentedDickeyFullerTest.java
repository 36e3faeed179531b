package com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller;

/**
 * The results of a AugmentedDickeyFuller test.
 */
public class AugmentedDickeyFullerTest {
    private double pValue;
    private boolean satisfied;

    /**
     * Both values are stored as given; this class never derives satisfied from pValue.
     */
    public AugmentedDickeyFullerTest(double pValue, boolean satisfied) {
        this.pValue = pValue;
        this.satisfied = satisfied;
    }

    /**
     * Get the p value returned by the augmented dickey fuller test.
     * @return
     */
    public double getpValue() {
        return pValue;
    }

    /**
     * Whether the time series satisfies the conditions of the test.
     * @return
     */
    public boolean satisfiesTest() {
        return satisfied;
    }

    /**
     * Render the object into a human understandable string.
     * @return
     */
    @Override
    public String toString() {
        // Renders two lines, for example "pValue: 0.01" then "satisfies test: true", with no
        // trailing newline.
        StringBuilder builder = new StringBuilder();
        builder.append("pValue: ");
        builder.append(pValue);
        builder.append("\n");
        builder.append("satisfies test: ");
        builder.append(satisfied);
        return builder.toString();
    }
}
