package unnamed;

import com.ibm.research.time_series.forecasting.models.eval.IModelEvaluator;

public final class EvaluatorConfig {
    public IModelEvaluator evaluator;
    public double value;
    public int count;
    public String name;

    /**
     * Stores the evaluator reference as given. All fields stay public and writable.
     */
    public EvaluatorConfig(String name, int count, IModelEvaluator evaluator, double value) {
        this.evaluator = evaluator;
        this.value = value;
        this.name = name;
        this.count = count;
    }
}
