package com.ibm.research.time_series.ml.model_selection.selection.univariate;

import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAlgorithmBuilder;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSModelType;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSParameters;

/**
 * Additive Holt-Winters that leaves out the components named by its {@link ComponentFilter}: a
 * left-out trend has beta and trend 0, a left-out seasonality has gamma 0.
 */
public class HWSAdditiveWithComponentFilter extends HWSAdditive implements ForecastComponentFilter {

    private static final long serialVersionUID = 3567624317592904114L;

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
    public HWSAdditiveWithComponentFilter(int errorHorizonLength, int samplesPerSeason, int trainingSeasonCount, ComponentFilter componentFilter, boolean damped) {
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
    public HWSAdditiveWithComponentFilter(HWSAlgorithm algorithm, boolean damped, int errorHorizonLength, ComponentFilter componentFilter) {
        this(algorithm, damped, errorHorizonLength, componentFilter, true, algorithm.getMinimumTrainingBufferSize());
    }

    /**
     * @param algorithm the model whose season length (and, with copyParameters, trained state)
     *                  is taken
     * @param copyParameters true to start from the trained state of algorithm, false to train anew
     * @param trainingSampleCount number of samples the new model trains on
     */
    public HWSAdditiveWithComponentFilter(HWSAlgorithm algorithm, boolean damped, int errorHorizonLength, ComponentFilter componentFilter,
                                          boolean copyParameters, int trainingSampleCount) {
        super(new HWSAlgorithmBuilder()
                .setErrorHorizonLength(errorHorizonLength)
                .setSamplesPerSeason(algorithm.getSamplesPerSeason())
                .setTrainingSeasonCount(algorithm.getRequiredTrainingSeasons())
                .setTrainingSampleCount(trainingSampleCount)
                .setDamped(damped)
                .setModelType(modelType(componentFilter, algorithm.getSamplesPerSeason(), damped))
                .setModelParameters(copyParameters ? filterParameters(algorithm.getModelParameters(), componentFilter, damped) : null));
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
            case TREND: return samplesPerSeason > 1 ? HWSModelType.ANA : HWSModelType.ANN;
            case SEASONALITY: return damped ? HWSModelType.AAdN : HWSModelType.AAN;
            case TREND_AND_SEASONALITY: return HWSModelType.ANN;
            default: return null;
        }
    }

    /**
     * The trained parameters with the left-out components zeroed, and phi 1 when not damped; null
     * when there are none.
     */
    static HWSParameters filterParameters(HWSParameters params, ComponentFilter componentFilter, boolean damped) {
        if (params == null) return null;
        boolean noTrend = componentFilter == ComponentFilter.TREND || componentFilter == ComponentFilter.TREND_AND_SEASONALITY;
        boolean noSeason = componentFilter == ComponentFilter.SEASONALITY || componentFilter == ComponentFilter.TREND_AND_SEASONALITY;
        return new HWSParameters(params.getTotalSamples(),
                params.getAlpha(),
                noTrend ? 0.0 : params.getBeta(),
                noSeason ? 0.0 : params.getGamma(),
                damped && !noTrend ? params.getPhi() : 1.0,
                params.getLevel(),
                noTrend ? 0.0 : params.getTrend(),
                params.getSeasonality());
    }
}
