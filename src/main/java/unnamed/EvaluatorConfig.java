/*
 * Holds one named model evaluator with its weight and priority in public mutable fields, set by
 * the constructor without checks.
 */
package unnamed;

import com.ibm.research.time_series.forecasting.models.eval.IModelEvaluator;

public final class EvaluatorConfig {
    public IModelEvaluator evaluator;
    public double weight;
    public int priority;
    public String name;

    public EvaluatorConfig(String name, int priority, IModelEvaluator evaluator, double weight) {
        this.evaluator = evaluator;
        this.weight = weight;
        this.name = name;
        this.priority = priority;
    }
}
