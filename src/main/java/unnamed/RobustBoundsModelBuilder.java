package unnamed;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile;
import com.ibm.research.time_series.ml.analytics.model.ModelBuilder;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableAnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.anomaly_detection.robust_bounds.RobustBoundsModel;
import com.ibm.research.time_series.ml.anomaly_detection.robust_bounds.SeasonalDispersionModel;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.Map;

/** A builder for {@link RobustBoundsModel} */
public final class RobustBoundsModelBuilder<T> implements ModelBuilder<T>, ConfigurableAnomalyDetectionThreshold<RobustBoundsModelBuilder<T>> {

    /** the model id */
    private final T modelId;
    /** the preprocessing chain */
    private final PointwiseTransform<Observation<Double>, Observation<Double>> preprocessingChain;
    /** the seasonal dispersion model */
    private final SeasonalDispersionModel dispersionModel;
    /** the historical minimum */
    private final double historicalMin;
    /** the historical maximum */
    private final double historicalMax;
    /** the anomaly detection threshold */
    private Double anomalyDetectionThreshold = null;
    /** the baseline */
    private final double baseline;
    /** the training window */
    private final TimeRange trainingWindow;
    /** the bounds flag */
    private final boolean boundsFlag;
    /** the scores per model */
    public Map<T, Double> perModelScores;
    /** the composite percentile flag */
    private Boolean useCompositePercentile = null;
    /** the composite percentile */
    private CompositePercentile compositePercentile = null;

    /**
     * A constructor
     *
     * @param modelId
     *      the model id
     * @param preprocessingChain
     *      the preprocessing chain
     * @param dispersionModel
     *      the seasonal dispersion model
     * @param historicalMin
     *      the historical minimum
     * @param historicalMax
     *      the historical maximum
     * @param baseline
     *      the baseline
     * @param trainingWindow
     *      the training window
     * @param boundsFlag
     *      the bounds flag
     */
    public RobustBoundsModelBuilder(
        final T modelId,
        final PointwiseTransform<Observation<Double>, Observation<Double>> preprocessingChain,
        final SeasonalDispersionModel dispersionModel,
        final double historicalMin,
        final double historicalMax,
        final double baseline,
        final TimeRange trainingWindow,
        final boolean boundsFlag
    ) {
        // argument validation
        if (modelId == null) {
            throw new IllegalArgumentException("The model id cannot be null");
        }
        if (preprocessingChain == null) {
            throw new IllegalArgumentException("The preprocessing chain cannot be null");
        }
        if (dispersionModel == null) {
            throw new IllegalArgumentException("The seasonal dispersion model cannot be null");
        }
        // Equal min and max pass; only a max below the min fails. Double.compare puts NaN above
        // every number, so a NaN max passes, while a NaN min with a finite max fails.
        if (Double.compare(historicalMax, historicalMin) < 0) {
            throw new IllegalArgumentException(String.format("The historical max (%f) must be greater than the historical min (%f)", historicalMax, historicalMin));
        }
        if (trainingWindow == null) {
            throw new IllegalArgumentException("The training window cannot be null");
        }

        this.modelId = modelId;
        this.preprocessingChain = preprocessingChain;
        this.dispersionModel = dispersionModel;
        this.historicalMin = historicalMin;
        this.historicalMax = historicalMax;
        // The baseline and the bounds flag are not validated, so any value is accepted.
        this.baseline = baseline;
        this.trainingWindow = trainingWindow;
        this.boundsFlag = boundsFlag;
    }

    /**
     * Set the anomaly detection threshold.
     */
    public RobustBoundsModelBuilder<T> withAnomalyDetectionThreshold(final double anomalyDetectionThreshold) {
        // The threshold is stored boxed, so null means it has not been set yet. createModel checks
        // this.
        this.anomalyDetectionThreshold = anomalyDetectionThreshold;
        return this;
    }

    /**
     * Set the composite percentile flag and the composite percentile.
     *
     */
    public RobustBoundsModelBuilder<T> withPercentile(final Boolean useCompositePercentile, final CompositePercentile compositePercentile) {
        // Either argument may be null, and nothing here checks that the flag and the percentile
        // agree.
        this.useCompositePercentile = useCompositePercentile;
        this.compositePercentile = compositePercentile;
        return this;
    }

    /**
     * Create the instance of {@link RobustBoundsModel}, specified by this builder. If the anomaly detection threshold has not been defined,
     * the build will fail.
     *
     * @return
     *      The instance of {@link RobustBoundsModel}
     */
    public RobustBoundsModel<T> createModel() {
        // make sure the threshold has been set
        if( anomalyDetectionThreshold == null) {
            // Only the threshold is required. The percentile settings may still be null when the
            // model is built.
            throw new IllegalStateException( "The anomaly detection threshold cannot be null" );
        }

        // The model is constructed from this builder's current state, so apply every setting
        // before building.
        return new RobustBoundsModel<>(this, (byte) 0);
    }

    @Override
    public RobustBoundsModel<T> build() {
        return createModel();
    }

    @Override
    public RobustBoundsModelBuilder<T> setAnomalyDetectionThreshold(final double anomalyDetectionThreshold) {
        // Same effect as withAnomalyDetectionThreshold. It satisfies the
        // ConfigurableAnomalyDetectionThreshold contract.
        return withAnomalyDetectionThreshold( anomalyDetectionThreshold );
    }

    /** @return the model id of the builder */
    public static <T> T getModelId(final RobustBoundsModelBuilder<T> builder) {
        return builder.modelId;
    }

    /** @return the preprocessing chain of the builder */
    public static PointwiseTransform<Observation<Double>, Observation<Double>> getPreprocessingChain(final RobustBoundsModelBuilder<?> builder) {
        return builder.preprocessingChain;
    }

    /** @return the seasonal dispersion model of the builder */
    public static SeasonalDispersionModel getDispersionModel(final RobustBoundsModelBuilder<?> builder) {
        return builder.dispersionModel;
    }

    /** @return the historical minimum of the builder */
    public static double getHistoricalMin(final RobustBoundsModelBuilder<?> builder) {
        return builder.historicalMin;
    }

    /** @return the historical maximum of the builder */
    public static double getHistoricalMax(final RobustBoundsModelBuilder<?> builder) {
        return builder.historicalMax;
    }

    /** @return the anomaly detection threshold of the builder */
    public static double getAnomalyDetectionThreshold(final RobustBoundsModelBuilder<?> builder) {
        return builder.anomalyDetectionThreshold;
    }

    /** @return the baseline of the builder */
    public static double getBaseline(final RobustBoundsModelBuilder<?> builder) {
        return builder.baseline;
    }

    /** @return the training window of the builder */
    public static TimeRange getTrainingWindow(final RobustBoundsModelBuilder<?> builder) {
        return builder.trainingWindow;
    }

    /** @return the bounds flag of the builder */
    public static boolean getBoundsFlag(final RobustBoundsModelBuilder<?> builder) {
        return builder.boundsFlag;
    }

    /** @return the scores per model of the builder */
    public static <T> Map<T, Double> getPerModelScores(final RobustBoundsModelBuilder<T> builder) {
        return builder.perModelScores;
    }

    /** @return the composite percentile flag of the builder */
    public static Boolean getUseCompositePercentile(final RobustBoundsModelBuilder<?> builder) {
        return builder.useCompositePercentile;
    }

    /** @return the composite percentile of the builder */
    public static CompositePercentile getCompositePercentile(final RobustBoundsModelBuilder<?> builder) {
        return builder.compositePercentile;
    }
}
