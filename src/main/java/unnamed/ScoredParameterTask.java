package unnamed;

import com.ibm.research.time_series.forecasting.util.optimizer.grid.IParameter;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.IParameterScorer;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A (value) class to represent a parameter combination and its
 * corresponding score
 *
 * @param <PARAM>
 *            The type of parameters being optimized
 */
public final class ScoredParameterTask<PARAM extends IParameter> implements Callable<ScoredParameterTask<PARAM>>, Comparable<ScoredParameterTask<PARAM>> {

    /**
     * The map is held by reference, not copied.
     */
    private Map<String, PARAM> parameters;
    /** The class to provide the evaluation score */
    private IParameterScorer<PARAM> scorer;
    /**  The score for this parameter combination */
    private Double lastScore = Double.NaN;

    /**
     * Create a pair, consisting of a parameter combination
     * and a scorer
     * @param scorer
     *          The class to provide the evaluation score
     * @param parameters
     *          A collection of free parameters, each with a range of values
     */
    public ScoredParameterTask(IParameterScorer<PARAM> scorer, Map<String, PARAM> parameters) {
        this.parameters = parameters;
        this.scorer = scorer;
    }

    @Override
    public final ScoredParameterTask<PARAM> call(){
        // The score stays NaN until this runs. Returning this lets a Future hand back the scored
        // task itself.
        lastScore = scorer.score(parameters);
        return this;
    }

    @Override
    public final int compareTo(final ScoredParameterTask<PARAM> other){
        // Ascending by score. Double.compare orders NaN after every number, so unscored tasks sort
        // last.
        return Double.compare(lastScore, other.lastScore);
    }

    /**
     * Get the generated parameter set.
     * @return
     *      A map of parameters, mapped by name
     */
    public Map<String, PARAM> getParameters() {
        return parameters;
    }
}
