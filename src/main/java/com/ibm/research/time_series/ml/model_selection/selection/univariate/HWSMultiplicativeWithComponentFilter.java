package com.ibm.research.time_series.ml.model_selection.selection.univariate;

import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithmBuilder;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSModelType;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSMultiplicative;

/**
 * Multiplicative Holt-Winters that leaves out the components named by its
 * {@link ComponentFilter}: a left-out trend has beta and trend 0, a left-out seasonality has
 * gamma 0.
 */
public class HWSMultiplicativeWithComponentFilter extends HWSMultiplicative implements ForecastComponentFilter {

    private static final long serialVersionUID = -2390906342216591683L;

    private final ComponentFilter componentFilter;

    /**
     * A new model, trained once it has seen trainingSeasonCount seasons.
     *
     * @param errorHorizonLength number of steps ahead whose forecast errors are tracked
     * @param samplesPerSeason season length (1 for a non-seasonal model)
     * @param trainingSeasonCount number of seasons used for training
     * @param componentFilter components left out
     * @param damped whether the trend is damped
     */
    public HWSMultiplicativeWithComponentFilter(int errorHorizonLength, int samplesPerSeason, int trainingSeasonCount, ComponentFilter componentFilter, boolean damped) {
        super(new HWSAlgorithmBuilder()
                .setErrorHorizonLength(errorHorizonLength)
                .setSamplesPerSeason(samplesPerSeason)
                .setTrainingSeasonCount(trainingSeasonCount)
                .setDamped(damped)
                .setModelType(modelType(componentFilter, samplesPerSeason, damped)));
        this.componentFilter = componentFilter;
    }

    /**
     * A copy of a trained model with the components of componentFilter left out; it is trained
     * as soon as the given model is.
     */
    public HWSMultiplicativeWithComponentFilter(HWSAlgorithm algorithm, boolean damped, int errorHorizonLength, ComponentFilter componentFilter) {
        this(algorithm, damped, errorHorizonLength, componentFilter, true, algorithm.getMinimumTrainingBufferSize());
    }

    /**
     * @param algorithm the model whose season length (and, with copyParameters, trained state)
     *                  is taken
     * @param copyParameters true to start from the trained state of algorithm, false to train anew
     * @param trainingSampleCount number of samples the new model trains on
     */
    public HWSMultiplicativeWithComponentFilter(HWSAlgorithm algorithm, boolean damped, int errorHorizonLength, ComponentFilter componentFilter,
                                                boolean copyParameters, int trainingSampleCount) {
        super(new HWSAlgorithmBuilder()
                .setErrorHorizonLength(errorHorizonLength)
                .setSamplesPerSeason(algorithm.getSamplesPerSeason())
                .setTrainingSeasonCount(algorithm.getRequiredTrainingSeasons())
                .setTrainingSampleCount(trainingSampleCount)
                .setDamped(damped)
                .setModelType(modelType(componentFilter, algorithm.getSamplesPerSeason(), damped))
                .setModelParameters(copyParameters ? HWSAdditiveWithComponentFilter.filterParameters(algorithm.getModelParameters(), componentFilter, damped) : null));
        this.componentFilter = componentFilter;
    }

    @Override
    public ComponentFilter getComponentFilter() {
        return componentFilter;
    }

    /**
     * The model type to train to, or null (the algorithm's own choice) when nothing is left out.
     */
    static HWSModelType modelType(ComponentFilter componentFilter, int samplesPerSeason, boolean damped) {
        switch (componentFilter) {
            case TREND: return samplesPerSeason > 1 ? HWSModelType.ANM : HWSModelType.ANN;
            case SEASONALITY: return damped ? HWSModelType.AAdN : HWSModelType.AAN;
            case TREND_AND_SEASONALITY: return HWSModelType.ANN;
            default: return null;
        }
    }
}
