/*
 * Holds a fitted BATS model with its grid score and squared-error total. compareTo orders by grid
 * score alone, so sorting puts the lowest score first, and Double.compare places NaN after every
 * number.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSModelComponents;

public final class EvalResult implements Comparable {
    public BATSModelComponents model;
    double gridScore;
    public double sse;

    public EvalResult(BATSModelComponents model, double gridScore, double sse) {
       this.model = model;
       this.gridScore = gridScore;
       this.sse = sse;
    }

    public final String toString() {
       return "EvalResult [gridScore=" + this.gridScore + ", sse=" + this.sse + ", model=" + this.model + "]";
    }

    public final int compareTo(Object other) {
       EvalResult otherResult = (EvalResult)other;
       return Double.compare(this.gridScore, otherResult.gridScore);
    }
}
