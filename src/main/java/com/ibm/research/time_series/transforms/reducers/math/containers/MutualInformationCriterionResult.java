/*
 * Immutable, serializable holder for a mutual information criterion score and the x and y bin
 * counts that produced it; toString prints all three fields inside braces.
 */
package com.ibm.research.time_series.transforms.reducers.math.containers;

import java.io.Serializable;

public class MutualInformationCriterionResult implements Serializable {
    private static final long serialVersionUID = -4226236615995422353L;
    
    /**
     * The score and both bin counts are stored exactly as given, with no range check.
     */
    public final double mic;
    public final int bestXBins;
    public final int bestYBins;

    public MutualInformationCriterionResult(double mic, int bestXBins, int bestYBins) {
        this.mic = mic;
        this.bestXBins = bestXBins;
        this.bestYBins = bestYBins;
    }

    @Override
    public String toString() {
        String str = "";
        str += "{mic = " + Double.toString(mic) 
            + ", bestXBins = " + Integer.toString(bestXBins) 
            + ", bestYBins = " + Integer.toString(bestYBins) + "}";
        return str;
    }
}
