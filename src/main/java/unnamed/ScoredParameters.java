/*
 * Records one scored Holt-Winters parameter combination: its grid error, its squared-error total,
 * the optimizer's parameter map and the fitted model parameters. The variance scale is computed
 * once at construction. compareTo orders by grid error alone, which lets BoundedSortedList keep
 * the lowest-error entries.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSModelType;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSParameters;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleParameter;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class ScoredParameters implements Comparable {
    public final double gridError;
    public final double sse;
    public Map<String, DoubleParameter> params;
    public final double varianceScale;
    private final HWSParameters modelParameters;

    public ScoredParameters(double gridError, double sse, Map<String, DoubleParameter> params, HWSModelType modelType,
       HWSParameters modelParameters) {
       this.gridError = gridError;
       this.sse = sse;
       this.params = params;
       this.modelParameters = modelParameters;
       // modelParameters must be non-null; the season length plus one is passed as the first
       // argument to computeVarianceScale.
       this.varianceScale = HWSAlgorithm.computeVarianceScale(modelParameters.getSeasonLength() + 1, modelType, modelParameters);
    }

    public final String toString() {
       // A null params map prints as null.
       return "ScoredParameters [error=" + this.gridError + ", varianceScale=" + this.varianceScale + ", modelParameters=" + this.modelParameters + ", params=" + (this.params != null ? formatEntries(this.params.entrySet(), 10) : null) + "]";
    }

    /**
     * Joins entries with commas inside brackets and stops after the first ten in iteration order.
     */
    private static String formatEntries(Collection<?> entries, int limit) {
       StringBuilder builder;
       (builder = new StringBuilder()).append("[");
       Iterator<?> iter = entries.iterator();

       for(int i = 0; iter.hasNext() && i < 10; ++i) {
          if (i > 0) {
             builder.append(", ");
          }

          builder.append(iter.next());
       }

       builder.append("]");
       return builder.toString();
    }

    public final int compareTo(Object other) {
       ScoredParameters otherParams = (ScoredParameters)other;
       // NaN grid errors compare above every number.
       return Double.compare(this.gridError, otherParams.gridError);
    }
}
