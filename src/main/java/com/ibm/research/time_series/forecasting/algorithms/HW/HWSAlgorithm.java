/*
 * Trains and runs an exponential-smoothing forecaster made of a level, a trend, an optional
 * seasonal cycle and an optional damping factor; subclasses supply the update, forecast and
 * model-type rules. trainModel chooses candidate season lengths. For each length, initializeModel
 * derives starting components through moving-average filtering, a linear fit and seasonal
 * averaging. A parallel grid search then replays the training samples through cloned models to
 * choose alpha, beta, gamma and phi by forecast error. The winner is installed through
 * setModelParameters and installModelComponents, which keep the components, totalSamples,
 * samplesPerSeason and the cached model type in step, and isInitialized needs both components and
 * parameters to be set.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.HW.internal.HWSModelComponents;
import com.ibm.research.time_series.forecasting.algorithms.internal.Confidence;
import com.ibm.research.time_series.forecasting.errors.ErrorMetricBuilder;
import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;
import com.ibm.research.time_series.forecasting.errors.OnlineMSE;
import com.ibm.research.time_series.forecasting.util.CentralizedMAFilter;
import com.ibm.research.time_series.forecasting.util.CircularBuffer;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;
import com.ibm.research.time_series.forecasting.util.MathUtil;
import com.ibm.research.time_series.forecasting.util.OnlineLeastSquaresFitter;
import com.ibm.research.time_series.forecasting.util.OnlineStats;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMProperties;
import com.ibm.research.time_series.forecasting.util.PMUtilities;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleParameter;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.DoubleSearchSpace;
import com.ibm.research.time_series.forecasting.util.optimizer.grid.ParameterOptimizer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.SneakyThrows;
import unnamed.BoundedSortedList;
import unnamed.DoublePair;
import unnamed.HwsScorer;
import unnamed.ParameterSearchSpecification;
import unnamed.ScoredParameters;

public abstract class HWSAlgorithm extends AbstractRegularInitializingAlgorithm implements IHWSAlgorithm
{
    /**
     * Both switches are read once, at class load. With the defaults, parameterTraining takes the
     * zoomed parallel search.
     */
    private static final boolean	parallelTrainingEnabled				= PMProperties.instance().getProperty("hws.training.parallel.enabled", true);
    private static final boolean	oldGridSearchEnabled				= PMProperties.instance().getProperty("hws.training.old_grid_search.enabled", false);
    private static final long	serialVersionUID					= -1806973914850861514L;
    public static final boolean	DEFAULT_LIMIT_PARAMETER_GRID_SEARCH	= PMProperties.instance()
                                                                .getProperty("hws.limit.parameter.grid", true);
    /**
     * When true, ErrorComputation skips combinations that isValidParameterSet rejects.
     */
    final boolean								limitParameterGridSearch;

    /**
     * These are the bounds of the zoomed alpha, beta and gamma search spaces; phi has its own
     * range of 0.8 to 0.99.
     */
    private final double						MIN_PARAMETER_VALUE			= 0.001;
    private final double						MAX_PARAMETER_VALUE			= 0.999;
    protected static final double				NON_DAMPED_PHI				= 1.0;
    protected static final double				NON_SEASONAL_GAMMA			= 0.;
    protected static final double				NON_TRENDED_BETA			= 0.;
    @Deprecated
    public static final int						DEFAULT_REQUIRED_TRAINING_SEASONS	= 2;
    public static final HWSAlgorithm$InitializationVersion	DEFAULT_INITIALIZATION_VERSION		= HWSAlgorithm$InitializationVersion.Version1;
    public static final boolean					DEFAULT_IS_DAMPED					= false;
    public static final boolean					DEFAULT_IS_FORCED_INITIALIZATION	= true;
    public static final IRegularSeasonSelector	DEFAULT_SEASON_SELECTOR				= PMUtilities.getDefaultSeasonSelector();
    public static final int						DEFAULT_MAX_SEASON_LENGTH			= 0;
    public static final int						INITIALIZATION_VERSION_V1			= 1;
    public static final int						INITIALIZATION_VERSION_V2			= 2;
    /**
     * Holds the level, trend and seasonal buffer of the running model. installModelComponents
     * replaces it during training and whenever parameters are set.
     */
    protected HWSModelComponents				modelComponents						= null;
    protected double							alphaLevel							= 0.;
    protected double							betaSlope							= 0.;
    protected double							gammaSeasonal						= 0.;
    protected double							phiDamp								= 1.0;
    /**
     * Counts the samples the model has absorbed. Initialization sets it to the number of samples
     * it used, and trainModel returns its negation.
     */
    protected int								totalSamples						= 0;
    /**
     * Holds -1 while a season selector is in use and no length has been chosen yet. trainModel
     * reads a negative value as the cue to run automatic selection.
     */
    protected int								samplesPerSeason					= -1;
    /**
     * Upper bound passed to the season selector; it is 0 when the season length is fixed.
     */
    protected final int							maxSamplesPerSeason;
    private IRegularSeasonSelector				seasonSelector						= null;
    /**
     * Reported by getMinimumTrainingBufferSize. trainModel can raise it once the candidate season
     * lengths are known.
     */
    private int									hwsMinTrainingLen;
    protected final int							seasonsRequired;
    /**
     * isInitialized needs both flags: installModelComponents sets the first, and setting
     * parameters sets the second.
     */
    protected boolean							isModelInitialized					= false;
    protected boolean							isParamsInitialized					= false;
    protected final HWSAlgorithm$InitializationVersion		initializationVersion;
    protected final boolean						forceInitialization;
    protected boolean							isDamp;
    /**
     * When non-null, this fixed model type overrides isDamp, season detection and the choice of
     * which parameters are searched.
     */
    protected final HWSModelType				trainToModelType;
    /**
     * Settings for the zoomed search, all read from properties in the static block below.
     */
    private static final int					zoomedGridSteps;
    private static final int					zoomedSearchResults;
    private static final int					zoomedGridLevels;
    private static final boolean				verboseLogging						;
    /**
     * Forecast horizon used when scoring damped models; both this block and ErrorComputation warn
     * when it is not 1.
     */
    static final int							dampedTrainingStepsAhead			;
    public static final ErrorMetricBuilder.ErrorMetric				DEFAULT_TRAINING_ERROR_METRIC		;
    public static final double					DEFAULT_VARIANCE_SCALE_OPTIMIZATION_THRESHOLD_PERCENT;
    /**
     * Percentage gap from the lowest grid error within which selectBestScored may prefer a result
     * with a smaller variance scale.
     */
    private final double						varianceScaleOptimizationThresholdPercent;
    ErrorMetricBuilder.ErrorMetric									trainingErrorMetric					= DEFAULT_TRAINING_ERROR_METRIC;
    public static final int						DEFAULT_MAX_TRAINING_SEASON_LENGTHS	;
    /**
     * Caps how many season lengths proposed by the selector trainModel tries, in addition to the
     * non-seasonal length 1.
     */
    private int									maxTrainingSeasonLengths			= DEFAULT_MAX_TRAINING_SEASON_LENGTHS;
    /**
     * Filled lazily by getModelType. setModelParameters and installModelComponents reset it to
     * null so it never outlives the season length it was derived from. Being transient, it is
     * rebuilt after deserialization.
     */
    private transient HWSModelType				cachedModelType						= null;

    /**
     * Reads the zoomed-search and training settings once at class load, so later property changes
     * don't reach these static values.
     */
    static
    {
        zoomedGridSteps = PMProperties.INSTANCE.getProperty("hws.zoomed.grid.steps", 4);
        zoomedSearchResults = PMProperties.INSTANCE.getProperty("hws.zoomed.grid.search_results", 1);
        zoomedGridLevels = PMProperties.INSTANCE.getProperty("hws.zoomed.grid.zoom_levels", 4);
        verboseLogging = PMProperties.INSTANCE.getProperty("hws.verbose", false);
        if (verboseLogging)
        {
            PMLogger.logger.info("ZOOMING_STEP_COUNT=",
                    zoomedGridSteps + ", ZOOMING_RESULTS_SEARCH=" + zoomedSearchResults + ", ZOOMING_LEVELS=" + zoomedGridLevels);
        }

        dampedTrainingStepsAhead = PMProperties.instance().getProperty("hws.damped.training.steps_ahead", 1);

        // valueOf accepts only an exact ErrorMetric constant name; any other property value makes
        // it throw during class initialization.
        DEFAULT_TRAINING_ERROR_METRIC = ErrorMetricBuilder.ErrorMetric
                .valueOf(PMProperties.instance().getProperty("hws.training.error.metric", ErrorMetricBuilder.ErrorMetric.MSE.toString()));

        DEFAULT_VARIANCE_SCALE_OPTIMIZATION_THRESHOLD_PERCENT = PMProperties.instance()
                .getProperty("hws.bounds.optimizer.error.threshold", 1);
        DEFAULT_MAX_TRAINING_SEASON_LENGTHS = PMProperties.instance().getProperty("hws.training.season_lengths.max", 3);

        if (dampedTrainingStepsAhead != 1)
        {
            PMLogger.logger.warning("Number of steps ahead used during training of damped models (default=1) has been set to " + dampedTrainingStepsAhead
                    + " with property hws.damped.training.steps_ahead");
        }

    }

    @Override
    public int getRequiredTrainingSeasons()
    {
        return seasonsRequired;
    }

    /**
     * An explicit trainToModelType decides damping; isDamp applies only when none was given.
     */
    @Override
    public boolean isDamped()
    {

        if (trainToModelType == null)
        {
            return isDamp;
        }
        else
        {
            return trainToModelType.isTrendDamped();
        }

    }

    /**
     * Subclass hook that fills components with an initial level, trend and seasonality from
     * initSamples and returns the number of samples used. initializeModel rejects a result smaller
     * than samplesPerSeason.
     */
    protected abstract int computeModelParameters(int samplesPerSeason, double[] initSamples, HWSModelComponents components) throws PMException;

    protected HWSAlgorithm(int errorHorizonLength, boolean useFullErrorHistory, IRegularSeasonSelector seasonSelector, int samplesPerSeason,
            int seasonsRequired, HWSAlgorithm$InitializationVersion usedInitializationVersion, boolean forceInitialization, boolean isDamped)
    {
        this(errorHorizonLength, useFullErrorHistory, 0, seasonSelector, samplesPerSeason, seasonsRequired,
                0, usedInitializationVersion, forceInitialization, isDamped);
    }

    /**
     * The selector stays null only for a fixed, non-negative season length. A length of 0 without
     * automatic selection reaches the builder constructor with a null selector, which then throws.
     */
    protected HWSAlgorithm(int errorHorizonLength, boolean useFullErrorHistory, boolean automaticSeasonSelection, int samplesPerSeason,
            int seasonsRequired, HWSAlgorithm$InitializationVersion usedInitializationVersion, boolean forceInitialization, boolean isDamped)
    {
        this(errorHorizonLength, useFullErrorHistory, 0,
                (!automaticSeasonSelection && samplesPerSeason >= 0) ? null : PMUtilities.getDefaultSeasonSelector(), samplesPerSeason, seasonsRequired,
                0, usedInitializationVersion, forceInitialization, isDamped);

    }

    /**
     * Every other constructor ends up here through a builder.
     */
    protected HWSAlgorithm(HWSAlgorithmBuilder builder)
    {
        super(builder);
        initializationVersion = builder.getInitializationVersion();
        forceInitialization = builder.isForcedInitialization();
        // Field initializers have already run, but modelComponents and seasonSelector are still
        // null at this point, so only the scalar model state and the superclass state are cleared.
        resetModel();

            int seasonsRequired;
        // A training season count below two is raised to two; for example, a requested 1 becomes
        // 2.
        if ((seasonsRequired=builder.getTrainingSeasonCount()) < 2)
        {
            PMLogger.logger.fine("initialTrainingSeasons must be greater or equal to " + 2 + ". Resetting to this value.");
            seasonsRequired = 2;
            
        }
        this.isDamp = builder.isDamped();
        this.seasonsRequired=seasonsRequired;
        int bufferSize;
        	bufferSize= builder.getTrainingSampleCount();
        
        this.seasonSelector = builder.getSeasonSelector();
        int minSamplesRequired = 0;
        // With a fixed season length, the minimum training length is the larger of the full-season
        // count and the buffer size. For example, 12 per season, 2 seasons and a buffer of 30 give
        // 30.
        if (seasonSelector == null)
        {
            int samplesPerSeason = builder.getSamplesPerSeason();
            minSamplesRequired=Math.max(samplesPerSeason * seasonsRequired, bufferSize);

            if (samplesPerSeason <= 0)
            {
                throw new IllegalArgumentException("If seasonSelector is null, then samples per season must be a positive integer: " + samplesPerSeason);
            }
            this.modelComponents = new HWSModelComponents(NON_TRENDED_BETA, NON_SEASONAL_GAMMA, samplesPerSeason);
            this.samplesPerSeason = samplesPerSeason;
            this.maxSamplesPerSeason = 0;

        }
        else
        {
        	// The selector is copied so this instance never shares selector state with the builder
        	// or with other models.
        	this.seasonSelector = this.seasonSelector.clone();
            int maxSamplesPerSeason = builder.getMaxSamplesPerSeason();
            this.modelComponents = new HWSModelComponents(NON_TRENDED_BETA, NON_SEASONAL_GAMMA);
            this.samplesPerSeason = -1;
            this.maxSamplesPerSeason = maxSamplesPerSeason;
            // With automatic selection, the largest allowed season length sets the minimum, and
            // the requirement from getMinimumRequiredTrainingSamples for that length can raise it
            // further.
            minSamplesRequired=Math.max(maxSamplesPerSeason * seasonsRequired, bufferSize);

            if(minSamplesRequired==0)
            {
            	throw new IllegalArgumentException("samplesPerSeason and maxSamplesPerSeason cannot both be 0");
            }
            minSamplesRequired=Math.max(minSamplesRequired,getMinimumRequiredTrainingSamples(maxSamplesPerSeason,seasonsRequired,seasonSelector));
        }
        this.hwsMinTrainingLen = minSamplesRequired;
        this.trainingErrorMetric = builder.getTrainingErrorMetric();
        this.limitParameterGridSearch = builder.getLimitParameterGridSearch();
        this.varianceScaleOptimizationThresholdPercent = builder.getVarianceScaleOptimizationThresholdPercent();
        if (varianceScaleOptimizationThresholdPercent < 0)
        {
            throw new IllegalArgumentException("Variance scaling threshold percent must be 0 or larger");
        }
        this.maxTrainingSeasonLengths = builder.getMaxTrainingSeasonLengths();
        if (maxTrainingSeasonLengths <= 0)
        {
            throw new IllegalArgumentException("Max training season lengths must be at least 1");
        }

        this.trainToModelType = builder.getModelType();

        HWSParameters modelParameters = builder.getModelParameters();
        // Parameters supplied through the builder make the model initialized at once, with its
        // components and sample count restored.
        if (modelParameters != null)
        {
            setModelParameters(modelParameters);

        }
  

    }

    // Returns a copy of the array shifted circularly by the given number of positions.
    private static double[] rotateCircular(double[] seasonality, int rotation)
    {
        // Element i takes index (i + len + rotation) % len, so rotation 1 turns [a,b,c,d] into
        // [b,c,d,a] and rotation -1 turns it into [d,a,b,c]. Adding len keeps the index
        // non-negative for rotations down to -len.
        int len = seasonality.length;
        double[] result = new double[len];
        for (int i = 0; i < len; i++)
        {
            result[i] = seasonality[(i + len + rotation) % len];
        }
        return result;
    }

    @Override
    public void setModelParameters(HWSParameters params)
    {
        this.alphaLevel = params.getAlpha();
        this.betaSlope = params.getBeta();
        this.gammaSeasonal = params.getGamma();
        this.phiDamp = params.getPhi();
        this.isParamsInitialized = true;
        // Clearing the cache makes getModelType derive the type again from the new season length.
        this.cachedModelType = null;
        double[] seasonality = params.getSeasonality();

        // Rotating by -1 undoes the +1 rotation applied in getModelParameters, so a get followed
        // by a set restores the buffer order.
        if (seasonality != null && seasonality.length > 1)
        {
            seasonality = rotateCircular(seasonality, -1);
        }

        HWSModelComponents components = new HWSModelComponents(params.getLevel(), params.getTrend(), seasonality);
        int totalSamples = params.getTotalSamples();
        // installModelComponents takes samplesPerSeason from the seasonal buffer length, using 1
        // when there is no buffer. setSampleCount then keeps the superclass count equal to
        // totalSamples.
        installModelComponents(components, totalSamples);
        setSampleCount(totalSamples);
        // Forecast errors gathered under the earlier state are cleared together with the parameter
        // change.
        if (forecastMetric != null)
        {
            forecastMetric.reset();
        }

    }

    @Override
    public HWSParameters getModelParameters()
    {

        HWSParameters result;
        // Returns null until both components and parameters are set. The exported seasonal values
        // are rotated by one, and setModelParameters rotates them back.
        if (isInitialized())
        {
            CircularBuffer seasonalValues = modelComponents.getSeasonality();
            double[] values = null;

            if (seasonalValues != null)
            {
                values = seasonalValues.getValues();
                if (values != null && values.length > 1)
                {
                    values = rotateCircular(values, 1);
                }

            }

            result = new HWSParameters(totalSamples, alphaLevel, betaSlope, gammaSeasonal, phiDamp, modelComponents.getLevel(), modelComponents.getTrend(),
                    values);
        }
        else
        {
            result = null;
        }
        return result;
    }

    protected HWSAlgorithm(int errorHorizonLength, boolean useFullErrorHistory, int numHeldOut, IRegularSeasonSelector seasonSelector, int samplesPerSeason,
            int seasonsRequired, int bufferSize, HWSAlgorithm$InitializationVersion usedInitializationVersion, boolean forceInitialization, boolean isDamped)
    {
        this(createBuilder(errorHorizonLength, useFullErrorHistory, numHeldOut,
                seasonSelector, samplesPerSeason, seasonsRequired,
                bufferSize, usedInitializationVersion, forceInitialization, isDamped));
    }

    /**
     * With a selector, the samplesPerSeason argument is treated as the maximum season length;
     * without one, it is the fixed length.
     */
    private static HWSAlgorithmBuilder createBuilder(int errorHorizonLength, boolean useFullErrorHistory, int numHeldOut,
            IRegularSeasonSelector seasonSelector, int samplesPerSeason, int seasonsRequired, int bufferSize,
            HWSAlgorithm$InitializationVersion usedInitializationVersion, boolean forceInitialization, boolean isDamped)
    {
        HWSAlgorithmBuilder builder = new HWSAlgorithmBuilder();
        builder.setErrorHorizonLength(errorHorizonLength).setUseFullErrorHistory(useFullErrorHistory).setNumHeldOut(numHeldOut);

        if (seasonSelector != null)
        {
            builder.setSeasonSelector(seasonSelector);
            builder.setMaxSamplesPerSeason(samplesPerSeason);
        }
        else
        {

            builder.setSamplesPerSeason(samplesPerSeason);
        }
        builder.setTrainingSeasonCount(seasonsRequired)
                .setTrainingSampleCount(bufferSize)
                .setInitializationVersion(usedInitializationVersion)
                .setForcedInitialization(forceInitialization)
                .setDamped(isDamped);

        return builder;
    }

    /**
     * Resets the parameters and counters to their defaults. The season length is forgotten only
     * under automatic selection; a fixed length is kept.
     */
    @Override
    public void resetModel()
    {
        super.resetModel();
        if (modelComponents != null)
        {
            modelComponents.reset();
        }
        this.alphaLevel = 0.0;
        this.gammaSeasonal = 0.;
        this.betaSlope = 0.;
        this.phiDamp = 1.0;
        this.totalSamples = 0;
        this.isModelInitialized = false;
        this.isParamsInitialized = false;
        if (seasonSelector != null)
        {
            this.samplesPerSeason = -1;
        }

    }

    /**
     * Serial exhaustive search over alpha, beta and gamma, plus phi when damped. Each combination
     * is scored by its mean squared one-step forecast error on the training samples, and the
     * lowest score wins.
     */
    protected boolean parameterTrainingUniformalSerial(int samplesPerSeason, double[] trainingSamples, double incsize) throws PMException

    {
        double temp;
        if (trainingSamples == null)
            throw new PMException("the set of samples for parameter training is empty. No parameter training performed.");

        // An increment outside (0, 1] falls back to 0.05. stepCount is then 20, giving 21 values
        // per parameter: 0.001, 0.051, and so on, capped at 0.999.
        if (incsize <= 0 || incsize > 1.)
            temp = .05;
        else
            temp = incsize;
        final int stepCount = (int) (1. / temp);
        if (samplesPerSeason <= 0)
        {
            throw new PMException(" samplesPerSeason cannot be <= 0");
        }

        if (samplesPerSeason > 2 * trainingSamples.length)
        {
            throw new PMException("not enough samples in the training set for parameter training. ");
        }

        double minError = Double.MAX_VALUE;
        double aBest = 0.3;
        double bBest = 0.3;
        double gBest = 0.1;
        double phiBest = 1.0;
        ArrayList<Double> phiValues = new ArrayList<>();

        final double MIN_DAMPED_PHI = .8;
        final double MAX_DAMPED_PHI = .99;

        final double phiStep = temp;
        // With a step of 0.05, phiStepCount is ceil(0.19 / 0.05) = 4, so damped phi takes 0.8,
        // 0.85, 0.9 and 0.95, then 1.0 capped to 0.99.
        final int phiStepCount = (int) Math.ceil((MAX_DAMPED_PHI - MIN_DAMPED_PHI) / phiStep);

        if (isDamp == true)
        {
            double current = 0.8;
            for (int i = 0; i <= phiStepCount; i++)
            {
                phiValues.add(current);
                current = current + phiStep;
                if (current >= .99)
                {
                    current = .99;
                }
            }
        }
        else
        {
            phiValues.add(NON_DAMPED_PHI);
        }
        // Initialization runs only once. Each grid point then starts from a fresh clone of the
        // backup, so one combination's replay cannot leak into the next.
        initializeModel(samplesPerSeason, trainingSamples);

        if (modelComponents == null)
        {
            PMLogger.logger.severe("ERROR: from parameterTraining(): could not initialize the model");
            return false;
        }
        HWSModelComponents backup = modelComponents.clone();

        int initialSamples = totalSamples;

        int last = trainingSamples.length - 1;
        boolean[] samplesValid = new boolean[last + 1];
        for (int i = 0; i <= last; i++)
        {
            samplesValid[i] = isValid(trainingSamples[i]);
        }

        for (double p : phiValues)
        {
            double phiCurr = p;
            double a = 0.001;
            for (int aStep = 0; aStep <= stepCount; aStep++)
            {
                double b = 0.001;
                for (int bStep = 0; bStep <= stepCount; bStep++)
                {
                    double g = 0.001;
                    for (int gStep = 0; gStep <= stepCount; gStep++)
                    {
                        this.alphaLevel = a;
                        this.betaSlope = b;
                        this.gammaSeasonal = g;
                        this.samplesPerSeason = samplesPerSeason;

                        this.phiDamp = phiCurr;

                        this.totalSamples = 0;

                        // The copy is installed with the initialization sample count, so the
                        // replay below resumes right after the initialization samples.
                        installModelComponents(backup.clone(), initialSamples);

                        this.isParamsInitialized = true;
                        double squaredError = 0.0;
                        int predictionCounter = 0;
                        // This equals last, so the replay reaches the final sample.
                        int trainingSamplesCount = last - 1 + 1;

                        for (int currentSamplePos = initialSamples; currentSamplePos <= trainingSamplesCount; currentSamplePos++)
                        {
                            if (samplesValid[currentSamplePos])
                            {
                                // nextPos equals currentSamplePos, so the one-step forecast is
                                // compared with the sample that is fed in right after it.
                                int nextPos = currentSamplePos - 1 + 1;
                                double currSample = trainingSamples[nextPos];
                                double prediction;
                                try
                                {
                                    prediction = forecastAhead(1);

                                    updateInitializedModel(trainingSamples[currentSamplePos]);
                                }
                                catch (PMException e)
                                {
                                    prediction = Double.NaN;

                                    PMLogger.logger.severe("parameterTrainingUniformal: failed on alpha=" + this.alphaLevel + ", betaSlope=" + this.betaSlope
                                            + ", gammaSeasonal=" + this.gammaSeasonal);
                                }

                                // An unusable forecast scores the combination as Double.MAX_VALUE
                                // and stops its replay, so that combination cannot win.
                                if (!isValid(prediction))
                                {
                                    squaredError = Double.MAX_VALUE;
                                    PMLogger.logger.warning("invalid  prediction during parameter training");
                                    break;
                                }

                                if (samplesValid[nextPos])
                                {
                                    double error = prediction - currSample;
                                    squaredError = squaredError + (error * error);
                                    predictionCounter++;
                                }
                            }
                        }

                        // A combination with no scored prediction also scores Double.MAX_VALUE.
                        double currentError = (predictionCounter == 0) ? Double.MAX_VALUE : squaredError / predictionCounter;
                        if (currentError < minError)
                        {
                            minError = currentError;
                            aBest = this.alphaLevel;
                            bBest = this.betaSlope;
                            gBest = this.gammaSeasonal;
                            phiBest = this.phiDamp;
                            for (int i = trainingSamplesCount + 1; i <= last; i++)
                            {
                                try
                                {
                                    updateInitializedModel(trainingSamples[i]);
                                }
                                catch (Exception e)
                                {

                                    e.printStackTrace();
                                }
                            }
                        }
                        // Each value steps upward and is capped at 0.999, so the last grid value
                        // stays below 1.
                        g = g + temp;
                        if (g >= 1.0)
                            g = 0.999;
                    }
                    b = b + temp;
                    if (b >= 1.0)
                        b = 0.999;
                }
                a = a + temp;
                if (a >= 1.0)
                    a = 0.999;
            }
        }

        this.alphaLevel = aBest;
        this.betaSlope = bBest;
        this.gammaSeasonal = gBest;
        this.samplesPerSeason = samplesPerSeason;
        this.phiDamp = phiBest;

        // The backup itself, not a clone, becomes the live components. Training therefore ends in
        // the post-initialization state, now with the best parameters.
        installModelComponents(backup, initialSamples);

        this.isParamsInitialized = true;
        PMLogger.logger
                .fine("after-training model components to be used: level estimate= " + modelComponents.level + ", slope estimate= " + modelComponents.trend
                        + ", periodsPerSeasonL= " + samplesPerSeason + ", totalSamples= " + this.totalSamples);
        return true;
    }

    /**
     * trainModel calls this once per candidate season length and minimizes the second value of the
     * returned pair.
     */
    protected DoublePair initTrainModel(int samplesPerSeason, double[] trainingSamples) throws PMException
    {
        return parameterTraining(samplesPerSeason, trainingSamples);
    }

    /**
     * At least seasonsRequired whole seasons are needed; for example, 30 samples with a season of
     * 12 hold 2.
     */
    private boolean initializeModel(int samplesPerSeason, double[] initSamples) throws PMException
    {
        if (initSamples == null)
        {
            PMLogger.logger.severe("The set of values for initialization of the model is empty. No initialization performed");
            throw new PMException("The set of values for initialization of the model is empty. No initialization performed");
        }

        if (samplesPerSeason <= 0)
        {
            PMLogger.logger.severe("The sampling periods per season cannot be less than or equal to zero");
            throw new PMException("The sampling periods per season cannot be less than or equal to zero");
        }

        int initSeasons;

        if ((initSeasons = (initSamples.length / samplesPerSeason)) < seasonsRequired && seasonsRequired > 0)
        {
            PMLogger.logger.severe("At least " + seasonsRequired + " seasons are needed to initialize the model. The model is not initialized");
            throw new PMException("At least " + seasonsRequired + " seasons are needed to initialize the model. The model is not initialized");
        }

        int usedSamples;

        HWSModelComponents initialComponents = new HWSModelComponents(NON_TRENDED_BETA, NON_SEASONAL_GAMMA);

        if ((usedSamples = computeModelParameters(samplesPerSeason, initSamples, initialComponents)) >= samplesPerSeason)
        {
            PMLogger.logger.fine("initialization samples= " + usedSamples + ", used samples-per-seasonL= " + samplesPerSeason + ", initial LEVEL value = "
                    + initialComponents.getLevel() + ", initial SLOPE value = " + initialComponents.getTrend());
        }
        else
        {
            PMLogger.logger.severe("error in initialization: insufficient data used");
            throw new PMException("error in initialization: insufficient data used");
        }

        // When exactly one sample was used, the count becomes 0. Otherwise the level moves forward
        // by usedSamples trend steps to the end of the initialization window; for example, level
        // 10, trend 0.5 and 12 samples give 16.
        if (usedSamples == 1)
        {
            usedSamples = 0;

        }
        else
        {
            initialComponents.level = initialComponents.level + (usedSamples * initialComponents.trend);
        }

        installModelComponents(initialComponents, usedSamples);

        return true;
    }

    /**
     * Adopts the given object directly rather than a copy, so a caller that reuses the components
     * must pass a clone.
     */
    protected void installModelComponents(HWSModelComponents initialComponents, int usedSamples)
    {
        this.modelComponents = initialComponents;

        CircularBuffer seasonalValues = initialComponents.getSeasonality();
        this.samplesPerSeason = (seasonalValues == null) ? 1 : seasonalValues.getLength();
        this.cachedModelType = null;
        this.totalSamples = usedSamples;
        this.isModelInitialized = true;

    }

    /**
     * The 0.05 increment is used only by the serial search; the parallel searches use their own
     * step counts.
     */
    protected DoublePair parameterTraining(int samplesPerSeason, double[] trainingSamples) throws PMException
    {
        DoublePair result = parameterTraining(samplesPerSeason, trainingSamples, 0.05);

        DecimalFormat format = new DecimalFormat("#.###");
        PMLogger.logger.fine("SamplesPerSeason= " + this.samplesPerSeason + ", alphaLevel= " + format.format(this.alphaLevel) + ", betaSlope= "
                + format.format(this.betaSlope) + ", gammaSeasonal= " + format.format(this.gammaSeasonal) + ", isDamp=" + String.valueOf(this.isDamp)
                + (this.isDamp ? (" with pDamp= " + format.format(this.phiDamp)) : "") + ", totalSamples= " + this.totalSamples);
        return result;
    }

    public CircularBuffer getSeasonalValues()

    {
        return modelComponents.getSeasonality();
    }

    @Override
    public int getSamplesPerSeason()
    {
        return this.samplesPerSeason;
    }

    @Override
    public double getAlphaLevel()
    {
        return this.alphaLevel;
    }

    @Override
    public double getGammaSeasonal()
    {
        return this.gammaSeasonal;
    }

    @Override
    public double getBetaSlope()
    {
        return this.betaSlope;
    }

    @Override
    public double getPhiDamp()
    {
        return this.phiDamp;
    }

    @Override
    public double getLevelEstimate()
    {
        return this.modelComponents.getLevel();
    }

    @Override
    public double getSlopeEstimate()
    {
        return this.modelComponents.getTrend();
    }

    protected boolean isAutoSeasonality()
    {

        if (this.seasonSelector != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int getMinimumTrainingBufferSize()
    {
        return this.hwsMinTrainingLen;
    }

    @Override
    @SneakyThrows
    public int trainModel(double... trainingSamples)
    {

        int[] semiPeriods;

        double aic1;
        double bestaBelB = Double.MAX_VALUE;

        HWSParameters bestParameters = null;
        int successCount = 0;
        int bestParametersSamplesPerSeason = 0;

        // Candidate season lengths are chosen as follows: only 1 for a non-seasonal target type; 1
        // plus up to maxTrainingSeasonLengths selector proposals while the length is undecided;
        // otherwise the current length.
        if (trainToModelType != null && !trainToModelType.isSeasonModeled())
        {
            semiPeriods = new int[] { 1 };
        }
        else if (isAutoSeasonality() && samplesPerSeason < 0)
        {
            int[] tempvalues = this.seasonSelector.getMultiSeasonLength(maxTrainingSeasonLengths, trainingSamples, maxSamplesPerSeason, false);

            final int seasonsTried;
            if (tempvalues.length > maxTrainingSeasonLengths)
            {
                seasonsTried = maxTrainingSeasonLengths;
            }
            else
            {
                seasonsTried = tempvalues.length;
            }

            // Length 1 always comes first. For example, proposals 24 and 168 under a cap of 3 give
            // [1, 24, 168].
            semiPeriods = new int[seasonsTried + 1];
            semiPeriods[0] = 1;
            System.arraycopy(tempvalues, 0, semiPeriods, 1, seasonsTried);

            int requiredLength = 0;
            if (seasonsRequired > 0)
            {
                for (int sp : semiPeriods)
                {
                    int requiredSamplesForPeriod = getMinimumRequiredTrainingSamples(sp, seasonsRequired, seasonSelector);
                    if (requiredSamplesForPeriod > requiredLength)
                    {
                        requiredLength = requiredSamplesForPeriod;
                    }
                }
            }

            // hwsMinTrainingLen only grows, up to the largest requirement among all candidates.
            if (requiredLength >= hwsMinTrainingLen)
            {
                hwsMinTrainingLen = requiredLength;
            }

            // With too few samples, the season length is left undecided and the requirement is
            // returned as a positive number, which callers can tell apart from the negative
            // success value.
            if (trainingSamples.length < hwsMinTrainingLen)
            {
                this.samplesPerSeason = -1;
                return hwsMinTrainingLen;
            }
        }
        else
        {
            semiPeriods = new int[] { samplesPerSeason };
        }
        int bestSemiPeriod = 0;
        DoublePair computedParams;

        try
        {

            for (int sp : semiPeriods)
            {
                // A null pair means this candidate produced no score, so it is skipped.
                if ((computedParams = initTrainModel(sp, trainingSamples)) == null)
                {
                    continue;
                }

                aic1 = computedParams.second;
                successCount++;
                // The second value of the pair, the grid error, is the score. The winner's
                // parameters are cloned because the next candidate's training overwrites the live
                // model.
                if (aic1 < bestaBelB)
                {
                    bestaBelB = aic1;

                    bestParameters = getModelParameters().clone();
                    bestSemiPeriod = sp;
                }

            }

        }
        catch (Exception e)
        {
            throw new PMException("Could not initialize and train the model: " + e.getMessage(), e);
        }

        // setModelParameters recomputes samplesPerSeason from the restored seasonal buffer, so the
        // winning length is installed by that call too.
        if (successCount > 0 && bestParameters != null)
        {
            this.samplesPerSeason = bestSemiPeriod;
            setModelParameters(bestParameters);
        }
        else if (bestParameters != null)
        {
            this.samplesPerSeason = bestParametersSamplesPerSeason;
            setModelParameters(bestParameters);
        }
        else
        {
            throw new PMException("Could not find the best model parameters");

        }
        return -totalSamples;

    }

    /**
     * There must be more than 40 samples per (largest period + 5). For example, 1000 samples with
     * period 12 give 1000 / 17 ≈ 58.8, which is true, while 600 give ≈ 35.3, which is false. An
     * empty period list counts as period 0.
     */
    protected static boolean isAICValid(int dlen, int[] periodsL)
    {
        int maxPeriod = 0;
        for (int rank : periodsL)
        {
            maxPeriod = rank > maxPeriod ? rank : maxPeriod;
        }
        if ((((double) dlen) / (maxPeriod + 1 + 4)) > 40.0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean isInitialized()
    {
        if (this.isModelInitialized && this.isParamsInitialized)
            return true;
        return false;
    }

    @Override
    public String getAlgorithmIdentifier()
    {
        DecimalFormat format = new DecimalFormat("#.###");
        return getAlgorithmName() + "=" + this.samplesPerSeason + " (aLevel=" + format.format(this.alphaLevel) + ", bSlope="
                + format.format(this.betaSlope) + ", gSeas=" + format.format(this.gammaSeasonal) + ", isDamp=" + String.valueOf(this.isDamp)
                + (this.isDamp ? (" with pDamp=" + format.format(this.phiDamp)) : "") + ")";

    }

    /**
     * Dispatches by the static switches. Only the zoomed parallel search returns a scored pair;
     * the serial and old parallel searches set the parameters in place, and this method then
     * returns null.
     */
    protected DoublePair parameterTraining(int samplesPerSeason, double[] trainingSamples, double incrementSize) throws PMException
    {

        if (parallelTrainingEnabled)
        {
            if (!oldGridSearchEnabled)
            {
                return parameterTrainingZoomedParallel(samplesPerSeason, trainingSamples, incrementSize);
            }
            else
            {
                parameterTrainingUniformalParallelOLD(samplesPerSeason, trainingSamples, incrementSize);

            }
        }
        else
        {
            parameterTrainingUniformalSerial(samplesPerSeason, trainingSamples, incrementSize);
        }

        return null;

    }

    /**
     * Runs three passes of runGridSearch, each narrower than the last: the full range, then a
     * window 0.2 wide, then one 0.02 wide. Each window starts at the previous best values after
     * MathUtil.lowerDecimal.
     */
    protected boolean parameterTrainingUniformalParallelOLD(int samplesPerSeason, double[] trainingSamples, double incsize) throws PMException
    {

        if (trainingSamples == null)
            throw new PMException("the set of samples for parameter training is empty. No parameter training performed.");
        if (samplesPerSeason <= 0)
            throw new PMException(" samplesPerSeason cannot be <= 0");

        if (seasonsRequired > 0 && (samplesPerSeason * seasonsRequired) > trainingSamples.length)
            throw new PMException("not enough samples in the training set for parameter training. ");

        initializeModel(samplesPerSeason, trainingSamples);

        if (modelComponents == null)
        {
            PMLogger.logger.severe("ERROR: from parameterTraining(): could not initialize the model");
            return false;

        }

        final int initialTotalSamples = getSampleCount();
        HWSModelComponents backup = modelComponents.clone();

        boolean[] samplesValid = new boolean[trainingSamples.length];
        for (int i = 0; i < trainingSamples.length; i++)
        {
            samplesValid[i] = isValid(trainingSamples[i]);
        }
        this.samplesPerSeason = samplesPerSeason;
        HWSAlgorithm$ErrorComputation bestComputation = runGridSearch(0.0, 1.0, 0.0, 1.0, 0.0, 1.0, 0.80, 0.99, 10, trainingSamples, samplesValid);

        // A null algorithm marks the placeholder result, whose values are 0.3, 0.3, 0.1 and 1.0.
        // The next pass searches around those values.
        if (bestComputation.hwsAlgorithm == null)
        {
            PMLogger.logger.warning(
                    "Could not compute error estimates for model fallback to default alpha,beta,gamma values(pass 1):" + getAlgorithmIdentifier());
        }

        HWSAlgorithm$ErrorComputation bestComputation2;
        HWSAlgorithm$ErrorComputation bestComputation3;

        double alphaShifted1 = MathUtil.lowerDecimal(bestComputation.alpha, 10);
        double betaShifted1 = MathUtil.lowerDecimal(bestComputation.beta, 10);
        double gammaShifted1 = MathUtil.lowerDecimal(bestComputation.gamma, 10);
        double phiShifted1 = MathUtil.lowerDecimal(bestComputation.phi, 10);

        if ((bestComputation2 = runGridSearch(alphaShifted1, alphaShifted1 + 0.2, betaShifted1, betaShifted1 + 0.2, gammaShifted1, gammaShifted1 + 0.2, phiShifted1,
                phiShifted1 + 0.2, 10, trainingSamples, samplesValid)).hwsAlgorithm == null)
        {
            PMLogger.logger.warning(
                    "Could not compute error estimates for model "
                    + " fallback to default alpha,beta,gamma values(pass 2):" + getAlgorithmIdentifier());
        }

        double alphaShifted2 = MathUtil.lowerDecimal(bestComputation2.alpha, 100);
        double betaShifted2 = MathUtil.lowerDecimal(bestComputation2.beta, 100);
        double gammaShifted2 = MathUtil.lowerDecimal(bestComputation2.gamma, 100);
        double phiShifted2 = MathUtil.lowerDecimal(bestComputation2.phi, 100);

        if ((bestComputation3 = runGridSearch(alphaShifted2, alphaShifted2 + 0.02, betaShifted2, betaShifted2 + 0.02, gammaShifted2, gammaShifted2 + 0.02, phiShifted2,
                phiShifted2 + 0.02, 10, trainingSamples, samplesValid)) == null)
        {

            PMLogger.logger.warning("Could not compute error estimates for model (pass 3):" + getAlgorithmIdentifier());

            return false;
        }

        // resetModel zeroes the parameters, so it must run before the winners are assigned.
        // installModelComponents then restores the post-initialization components.
        this.resetModel();
        this.alphaLevel = bestComputation3.alpha;
        this.gammaSeasonal = bestComputation3.gamma;
        this.betaSlope = bestComputation3.beta;
        this.phiDamp = bestComputation3.phi;
        this.samplesPerSeason = samplesPerSeason;
        this.isParamsInitialized = true;
        final int finalTotalSamples = initialTotalSamples;
        installModelComponents(backup, finalTotalSamples);

        return true;
    }

    private HWSAlgorithm$ErrorComputation runGridSearch(double alphaStartFirst, double alphaStopFirst, double betaStartFirst, double betaStopFirst, double gammaStartFirst,
            double gammaStopFirst, double phiStartFirst, double phiStopFirst, int gridStepCount, double[] trainingSamples, boolean[] samplesValid)
    {
        // Bounds are clamped to [0.001, 0.999] for alpha, beta and gamma and to [0.8, 0.99] for
        // phi.
        if (alphaStopFirst >= 1.0)
            alphaStopFirst = 0.999;
        if (betaStopFirst >= 1.0)
            betaStopFirst = 0.999;
        if (gammaStopFirst >= 1.0)
            gammaStopFirst = 0.999;
        if (phiStopFirst >= .99)
            phiStopFirst = .99;

        if (alphaStartFirst <= 0.0)
            alphaStartFirst = 0.001;
        if (betaStartFirst <= 0.0)
            betaStartFirst = 0.001;
        if (gammaStartFirst <= 0.0)
            gammaStartFirst = 0.001;
        if (phiStartFirst <= .80)
            phiStartFirst = 0.80;

        final double MIN_DAMPED_PHI = .8;
        final double MAX_DAMPED_PHI = .99;

        // Each of alpha, beta and gamma takes 11 values over 10 increments, so every phi value
        // submits 11^3 = 1331 tasks.
        final double aIncrement = (alphaStopFirst - alphaStartFirst) / 10;
        final double bIncrement = (betaStopFirst - betaStartFirst) / 10;
        final double gIncrement = (gammaStopFirst - gammaStartFirst) / 10;

        final double phiStep;
        final int phiStepCount;

        ArrayList<Double> phiValues = new ArrayList<>();
        if (isDamp == true)
        {
            double phiCurr = phiStartFirst;
            // The full phi range uses steps of 0.1: ceil(0.19 / 0.1) = 2 gives 0.8, 0.9, and 1.0
            // capped to 0.99. Narrower ranges use 10 equal steps.
            if (phiStartFirst == MIN_DAMPED_PHI && phiStopFirst == MAX_DAMPED_PHI)
            {
                phiStep = 0.1;
                phiStepCount = (int) Math.ceil((phiStopFirst - phiStartFirst) / phiStep);
            }
            else
            {
                phiStepCount = 10;
                phiStep = (phiStopFirst - phiStartFirst) / phiStepCount;
            }

            for (int i = 0; i <= phiStepCount; i++)
            {
                phiValues.add(phiCurr);
                phiCurr = phiCurr + phiStep;
                if (phiCurr >= phiStopFirst)
                {
                    phiCurr = phiStopFirst;
                }
            }
        }
        else
        {
            phiValues.add(NON_DAMPED_PHI);
        }

        // One clone serves as the template for every task, and each task clones it again before
        // replaying, so tasks share no mutable model state.
        HWSAlgorithm algoClone = clone();

        final int numberOfParallelThreads = Runtime.getRuntime().availableProcessors();

        ExecutorService pool2 = Executors.newFixedThreadPool(numberOfParallelThreads);
        ArrayList<Future<HWSAlgorithm$ErrorComputation>> computations = new ArrayList<>();
        for (double p : phiValues)
        {
            double phiCurr = p;
            double a = alphaStartFirst;
            for (int aStep = 0; aStep <= 10; aStep++)
            {
                double b = betaStartFirst;
                for (int bStep = 0; bStep <= 10; bStep++)
                {
                    double g = gammaStartFirst;
                    for (int gStep = 0; gStep <= 10; gStep++)
                    {
                        HWSAlgorithm$ErrorComputation computation = new HWSAlgorithm$ErrorComputation(algoClone, trainingSamples, samplesValid, null, a, b, g, phiCurr);
                        Future<HWSAlgorithm$ErrorComputation> submitted = pool2.submit(computation, computation);
                        computations.add(submitted);

                        g = g + gIncrement;
                        if (g > gammaStopFirst)
                            g = gammaStopFirst;
                    }
                    b = b + bIncrement;
                    if (b > betaStopFirst)
                        b = betaStopFirst;
                }
                a = a + aIncrement;
                if (a > alphaStopFirst)
                    a = alphaStopFirst;
            }
        }

        double minError = Double.MAX_VALUE;
        HWSAlgorithm$ErrorComputation bestComputation = null;

        // Futures are read in submission order. A NaN gridError never compares below minError, so
        // a failed combination cannot be chosen; tasks that threw are printed and skipped.
        for (Future<HWSAlgorithm$ErrorComputation> doneFuture : computations)
        {

            try
            {
                HWSAlgorithm$ErrorComputation done = doneFuture.get();
                if (done.gridError < minError)
                {
                    minError = done.gridError;
                    bestComputation = done;
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
        }
        pool2.shutdown();

        // When nothing succeeded, a placeholder with a null algorithm and default values is
        // returned; callers detect it through hwsAlgorithm == null.
        if (bestComputation == null)
        {
            bestComputation = new HWSAlgorithm$ErrorComputation(null, trainingSamples, samplesValid, null, 0.3, 0.3, 0.1, 1.0);
        }
        return bestComputation;
    }

    /**
     * Builds one search space per parameter and lets ParameterOptimizer refine them over
     * zoomedGridLevels, scoring through HwsScorer with weights that grow with sample position.
     * Returns the chosen result's (sse, gridError) pair.
     */
    protected DoublePair parameterTrainingZoomedParallel(int samplesPerSeason, double[] trainingSamples, double incsize) throws PMException
    {
        if (trainingSamples == null)
            throw new PMException("the set of samples for parameter training is empty. No parameter training performed.");
        if (samplesPerSeason <= 0)
            throw new PMException(" samplesPerSeason cannot be <= 0");

        if (seasonsRequired > 0 && (samplesPerSeason * seasonsRequired) > trainingSamples.length)
            throw new PMException("not enough samples in the training set for parameter training. ");

        initializeModel(samplesPerSeason, trainingSamples);

        if (modelComponents == null)
        {
            PMLogger.logger.severe("ERROR: from parameterTraining(): could not initialize the model");
            return null;
        }

        final int initialTotalSamples = totalSamples;
        HWSModelComponents backup = modelComponents.clone();
        boolean[] samplesValid = new boolean[trainingSamples.length];
        for (int i = 0; i < trainingSamples.length; i++)
        {
            samplesValid[i] = isValid(trainingSamples[i]);
        }
        this.samplesPerSeason = samplesPerSeason;
        final int initialSearchResults = zoomedSearchResults;
        final int refinementLevels = zoomedGridLevels;

        List searchSpaces = new ArrayList<>();

        searchSpaces.add(new DoubleSearchSpace("alpha", MIN_PARAMETER_VALUE, MAX_PARAMETER_VALUE, zoomedGridSteps));

        boolean trainSlope; 
        if (trainToModelType == null)
        {
            trainSlope = true;
        }
        else
        {
            trainSlope = trainToModelType.isTrendModeled();
        }

        // A component that is not trained gets a single-point space at 0, which holds it fixed
        // during the search.
        if (trainSlope)
        {
            searchSpaces.add(new DoubleSearchSpace("beta", MIN_PARAMETER_VALUE, MAX_PARAMETER_VALUE, zoomedGridSteps));
        }
        else
        {
            searchSpaces.add(new DoubleSearchSpace("beta", 0.0, 0.0, 1));

        }


        boolean trainSeasonality; 
        if (trainToModelType == null)
        {
            // Without a target type, seasonality is searched only for a season longer than 1.
            trainSeasonality = samplesPerSeason > 1;
        }
        else
        {
            trainSeasonality = trainToModelType.isSeasonModeled();
        }

        if (trainSeasonality)
        {
            searchSpaces.add(new DoubleSearchSpace("gamma", MIN_PARAMETER_VALUE, MAX_PARAMETER_VALUE, zoomedGridSteps));
        }
        else
        {
            searchSpaces.add(new DoubleSearchSpace("gamma", 0.0, 0.0, 1));
        }

        if (isDamped())
        {

            final double MIN_DAMPED_PHI = .80;
            final double MAX_DAMPED_PHI = .99;
            // Step size is capped at half the damped phi range.
            double stepValue = (MAX_PARAMETER_VALUE - MIN_PARAMETER_VALUE) / zoomedGridSteps;
            // With the default 4 steps, (0.999 - 0.001) / 4 = 0.2495 is wider than the 0.19 phi
            // range, so the step becomes 0.095.
            if(stepValue > (MAX_DAMPED_PHI - MIN_DAMPED_PHI))
            {
                stepValue = (MAX_DAMPED_PHI - MIN_DAMPED_PHI)/2;
            }
            searchSpaces.add(new DoubleSearchSpace("phi", MIN_DAMPED_PHI, MAX_DAMPED_PHI,stepValue , zoomedGridSteps));
        }
        else
        {

            searchSpaces.add(new DoubleSearchSpace("phi", NON_DAMPED_PHI, NON_DAMPED_PHI, 1));
        }


        // The weights rise with position, so errors on later training samples count for more in
        // the grid error.
        double[] weights = logSpacedGrid(trainingSamples.length);
        HwsScorer evaluator = new HwsScorer(this, trainingSamples, samplesValid, weights, 1000);
        ParameterOptimizer opt = new ParameterOptimizer(refinementLevels, initialSearchResults);
        
        opt.optimize(evaluator, searchSpaces);
        final BoundedSortedList<ScoredParameters> results;
        if ((results = evaluator.results).getSorted().size() == 0)
        {
            throw new PMException("No scored parameters found during parameter grid search");
        }
        // A result within varianceScaleOptimizationThresholdPercent of the best error can win
        // through a smaller variance scale.
        final ScoredParameters best = selectBestScored(results);

        double alpha = ((DoubleParameter) best.params.get("alpha")).getValue();
        double beta = ((DoubleParameter) best.params.get("beta")).getValue();
        double gamma = ((DoubleParameter) best.params.get("gamma")).getValue();
        double phi = ((DoubleParameter) best.params.get("phi")).getValue();
        DoublePair pair = new DoublePair(best.sse, best.gridError);

        // As in the other searches, the reset must come before the winners are assigned, and the
        // backup puts the components back to their post-initialization state.
        this.resetModel();

        this.alphaLevel = alpha;
        this.betaSlope = beta;
        this.gammaSeasonal = gamma;
        this.phiDamp = phi;


        this.samplesPerSeason = samplesPerSeason;
        this.isParamsInitialized = true;
        final int finalTotalSamples = initialTotalSamples;

        installModelComponents(backup, finalTotalSamples);
        return pair;

    }

    // Weights that grow logarithmically with the sample position.
    private static double[] logSpacedGrid(int numElements)
    {
        double[] weights = new double[numElements];
        // weights[i] = log10((i+1)/n) - log10(1/(n+1)). For n = 4 this gives about 0.097, 0.398,
        // 0.574 and 0.699. The weights rise with i and are all positive because (i+1)/n > 1/(n+1);
        // the last equals log10(n+1).
        double startPoint = Math.log10(1. / (numElements + 1));

        for (int i = 0; i < weights.length; i++)
        {
            double counter = (double) (i + 1);
            double base = counter / numElements;
            double log = Math.log10(base);

            weights[i] = log - startPoint;
        }
        return weights;
    }

    // Among results whose error is within the threshold percent of the best, picks the one with the smallest variance scale.
    private ScoredParameters selectBestScored(BoundedSortedList<ScoredParameters> results)
    {
        // The first sorted entry is the reference, and the scan stops at the first entry more than
        // the threshold percent away. With a threshold of 1 and a best error of 100, an entry at
        // 100.8 may win by variance scale, while one at 102 ends the scan. A reference error of 0
        // makes the percentage infinite or NaN, so the first entry is returned.
        List<ScoredParameters> sorted = results.getSorted();
        final ScoredParameters minError = sorted.get(0);
        double minVariance = minError.gridError;
        ScoredParameters smallestVariance = minError;
        double smallestVarianceValue = smallestVariance.varianceScale;
        for (int i = 1; i < sorted.size(); i++)
        {
            ScoredParameters currSP = sorted.get(i);
            double currVariance = currSP.gridError;

            double diffCurrFromMin = Math.abs(currVariance - minVariance);
            double diffCurrFromMinPercent = (diffCurrFromMin / minVariance) * 100;

            if (diffCurrFromMinPercent <= varianceScaleOptimizationThresholdPercent)
            {
                double currVarianceScale = currSP.varianceScale;
                if (currVarianceScale < smallestVarianceValue)
                {
                    smallestVarianceValue = currVarianceScale;
                    smallestVariance = currSP;
                }
            }
            else
            {
                break;
            }
        }
        return smallestVariance;
    }

    /**
     * Zoomed search on fixed grids. A coarse grid over the full range keeps the best
     * zoomedSearchResults combinations, and each later level searches a window of ±inc around each
     * kept one, dividing inc by steps at every level. With 4 steps, the alpha, beta and gamma
     * windows are ±0.25 and then ±0.0625; the phi windows are ±0.0475 and then ±0.011875.
     */
    protected boolean parameterTrainingZoomedParallelOLD(int samplesPerSeason, double[] trainingSamples, double incsize) throws PMException
    {

        if (trainingSamples == null)
            throw new PMException("the set of samples for parameter training is empty. No parameter training performed.");
        if (samplesPerSeason <= 0)
            throw new PMException(" samplesPerSeason cannot be <= 0");

        if (seasonsRequired > 0 && (samplesPerSeason * seasonsRequired) > trainingSamples.length)
            throw new PMException("not enough samples in the training set for parameter training. ");

        initializeModel(samplesPerSeason, trainingSamples);

        if (modelComponents == null)
        {
            PMLogger.logger.severe("ERROR: from parameterTraining(): could not initialize the model");
            return false;

        }

        final int initialTotalSamples = getSampleCount();
        HWSModelComponents backup = modelComponents.clone();
        boolean[] samplesValid = new boolean[trainingSamples.length];
        for (int i = 0; i < trainingSamples.length; i++)
        {
            samplesValid[i] = isValid(trainingSamples[i]);
        }
        final int steps = zoomedGridSteps;
        final int initialSearchResults = zoomedSearchResults;
        final int refinementLevels = zoomedGridLevels;

        // Fewer than 3 steps are rejected.
        if (steps <= 2)
        {
            throw new PMException("step count must be larger than 2");
        }
        double prevAlphaInc = 1. / steps;

        final double MIN_DAMPED_PHI = 0.80;
        final double MAX_DAMPED_PHI = .99;
        double prevPhiInc = (MAX_DAMPED_PHI - MIN_DAMPED_PHI) / steps;

        this.samplesPerSeason = samplesPerSeason;

        final List<HWSAlgorithm$ErrorComputation> initialBoundComputations = gridErrorComputations(
                new ParameterSearchSpecification(0.0, 1.0, 0.0, 1.0, 0.0, 1.0, MIN_DAMPED_PHI, MAX_DAMPED_PHI, steps), trainingSamples, samplesValid);

        List<HWSAlgorithm$ErrorComputation> initialBoundResults = initialBoundComputations.subList(0, initialSearchResults);
        List<HWSAlgorithm$ErrorComputation> prevResults = initialBoundResults;

        for (int i = 1; i < refinementLevels; i++)
        {
            List<HWSAlgorithm$ErrorComputation> topComputations2 = new ArrayList<>();
            for (HWSAlgorithm$ErrorComputation comp : prevResults)
            {

                // Alpha, beta and gamma share one window width, prevAlphaInc, and every window is
                // clipped to the parameter bounds.
                double prevAlphaLower = Math.max(MIN_PARAMETER_VALUE, comp.alpha - prevAlphaInc);
                double prevBetaLower = Math.max(MIN_PARAMETER_VALUE, comp.beta - prevAlphaInc);
                double prevGammaLower = Math.max(MIN_PARAMETER_VALUE, comp.gamma - prevAlphaInc);

                double prevPhiLower = Math.max(MIN_DAMPED_PHI, comp.phi - prevPhiInc);

                double prevAlphaUpper = Math.min(MAX_PARAMETER_VALUE, comp.alpha + prevAlphaInc);
                double prevBetaUpper = Math.min(MAX_PARAMETER_VALUE, comp.beta + prevAlphaInc);
                double prevGammaUpper = Math.min(MAX_PARAMETER_VALUE, comp.gamma + prevAlphaInc);
                double prevPhiUpper = Math.min(MAX_DAMPED_PHI, comp.phi + prevPhiInc);

                List<HWSAlgorithm$ErrorComputation> comps = gridErrorComputations(new ParameterSearchSpecification(prevAlphaLower, prevAlphaUpper, prevBetaLower,
                        prevBetaUpper, prevGammaLower, prevGammaUpper, prevPhiLower, prevPhiUpper, steps), trainingSamples, samplesValid);
                topComputations2.addAll(comps);
            }
            // Candidates from all windows are pooled and sorted together, so one window may supply
            // several of the kept results or none.
            Collections.sort(topComputations2);
            prevResults = topComputations2.subList(0, initialSearchResults);

            prevAlphaInc = prevAlphaInc / steps;
            prevPhiInc = prevPhiInc / steps;

        }
        HWSAlgorithm$ErrorComputation bestComputation3 = prevResults.get(0);

        this.resetModel();

        this.alphaLevel = bestComputation3.alpha;
        this.gammaSeasonal = bestComputation3.gamma;
        this.betaSlope = bestComputation3.beta;
        this.phiDamp = bestComputation3.phi;
                    
        

        this.samplesPerSeason = samplesPerSeason;
        this.isParamsInitialized = true;
        final int finalTotalSamples = initialTotalSamples;
        installModelComponents(backup, finalTotalSamples);
        return true;

    }

    /**
     * Builds the grid the same way runGridSearch does, but with stepCount increments per axis, and
     * returns every result sorted by gridError rather than only the best. NaN errors sort last,
     * and an empty run yields a single default placeholder.
     */
    private List<HWSAlgorithm$ErrorComputation> gridErrorComputations(ParameterSearchSpecification paramSearchSpec, double[] trainingSamples, boolean[] samplesValid)
    {
        double startAlpha = paramSearchSpec.startAlpha;
        double stopAlpha = paramSearchSpec.stopAlpha;
        double startBeta = paramSearchSpec.startBeta;
        double stopBeta = paramSearchSpec.stopBeta;
        double startGamma = paramSearchSpec.startGamma;
        double stopGamma = paramSearchSpec.stopGamma;
        double startPhi = paramSearchSpec.startPhi;
        double stopPhi = paramSearchSpec.stopPhi;
        int gridStepCount = paramSearchSpec.stepCount;

        if (stopAlpha >= 1.0)
            stopAlpha = 0.999;
        if (stopBeta >= 1.0)
            stopBeta = 0.999;
        if (stopGamma >= 1.0)
            stopGamma = 0.999;
        if (stopPhi >= .99)
            stopPhi = .99;

        if (startAlpha <= 0.0)
            startAlpha = 0.001;
        if (startBeta <= 0.0)
            startBeta = 0.001;
        if (startGamma <= 0.0)
            startGamma = 0.001;
        if (startPhi <= .80)
            startPhi = 0.80;

        final double aIncrement = (stopAlpha - startAlpha) / gridStepCount;
        final double bIncrement = (stopBeta - startBeta) / gridStepCount;
        final double gIncrement = (stopGamma - startGamma) / gridStepCount;

        final double phiStep;
        final int phiStepCount;

        ArrayList<Double> phiValues = new ArrayList<>();
        if (isDamp == true)
        {
            // The full phi range uses ceil(0.19 / 0.1) = 2 steps of 0.095; other ranges use
            // stepCount steps. The values run from startPhi while below stopPhi, and stopPhi
            // itself is appended at the end.
            if (startPhi == 0.8 && stopPhi == 0.99)
            {
                phiStepCount = (int) Math.ceil((stopPhi - startPhi) / 0.1);
            }
            else
            {
                phiStepCount = gridStepCount;
            }
            phiStep = (stopPhi - startPhi) / phiStepCount;
            double phiCurr = startPhi;

            for (; phiCurr < stopPhi; phiCurr += phiStep)
            {
                phiValues.add(phiCurr);

            }
            phiValues.add(stopPhi);

        }
        else
        {
            phiValues.add(NON_DAMPED_PHI);

        }

        // As in runGridSearch, each task clones this template again before replaying.
        HWSAlgorithm algoClone = clone();

        final int numberOfParallelThreads = Runtime.getRuntime().availableProcessors();
        ExecutorService pool = Executors.newFixedThreadPool(numberOfParallelThreads);
        ArrayList<Future<HWSAlgorithm$ErrorComputation>> computations = new ArrayList<>();
        for (double p : phiValues)
        {
            double phiCurr = p;
            double a = startAlpha;
            for (int aStep = 0; aStep <= gridStepCount; aStep++)
            {
                double b = startBeta;
                for (int bStep = 0; bStep <= gridStepCount; bStep++)
                {
                    double g = startGamma;
                    for (int gStep = 0; gStep <= gridStepCount; gStep++)
                    {
                        HWSAlgorithm$ErrorComputation computation = new HWSAlgorithm$ErrorComputation(algoClone, trainingSamples, samplesValid, null, a, b, g, phiCurr);
                        Future<HWSAlgorithm$ErrorComputation> submitted = pool.submit(computation, computation);
                        computations.add(submitted);

                        g = g + gIncrement;
                        if (g > stopGamma)
                            g = stopGamma;
                    }
                    b = b + bIncrement;
                    if (b > stopBeta)
                        b = stopBeta;
                }
                a = a + aIncrement;
                if (a > stopAlpha)
                    a = stopAlpha;
            }
        }
        Iterator<Future<HWSAlgorithm$ErrorComputation>> it = computations.iterator();
        List<HWSAlgorithm$ErrorComputation> results = new ArrayList<>();

        while (it.hasNext())
        {
            Future<HWSAlgorithm$ErrorComputation> doneFuture = it.next();
            try
            {
                HWSAlgorithm$ErrorComputation done = doneFuture.get();
                results.add(done);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }
        }

        pool.shutdown();

        if (results.size() == 0)
        {
            results.add(new HWSAlgorithm$ErrorComputation(null, trainingSamples, samplesValid, null, 0.3, 0.3, 0.1, 1.0));
        }
        else
        {
            Collections.sort(results);
        }
        return results;
    }

    /**
     * Detrends the samples, with V1 or V2 chosen by initializationVersion. It then averages the
     * detrended values per season position into seasonal factors and takes the level and trend
     * from the intercept and slope of the linear fit. It returns samplesPerSeason, which
     * initializeModel treats as the number of samples used.
     */
    protected int computeModelParameters(int samplesPerSeason, double[] initSamples, HWSModelComponents components, boolean isMultiplicative) throws PMException
    {
        if (initSamples == null)
        {
            PMLogger.logger.severe("no initialization samples provided. Model is not initialized.");
            throw new PMException("no initialization samples provided. Model is not initialized.");
        }
        if (samplesPerSeason <= 0)
        {
            PMLogger.logger.severe("number of periods per season should be > 0");
            throw new PMException("number of periods per season should be > 0");
        }

        int initSeasons = initSamples.length / samplesPerSeason;
        if (seasonsRequired > 0 && initSeasons < seasonsRequired)
        {
            PMLogger.logger.severe(
                    "number of initialization seasons provided (" + initSeasons + ") is less that the minimum required (" + seasonsRequired + ")");
            throw new PMException(
                    "number of initialization seasons provided (" + initSeasons + ") is less that the minimum required (" + seasonsRequired + ")");
        }

        final HWSAlgorithm$Detrended det;
        if (this.initializationVersion.version <= (HWSAlgorithm$InitializationVersion.Version1.version))
        {
            det = detrendV1(initSamples, samplesPerSeason, isMultiplicative);

        }
        else

        {
            det = detrendV2(initSamples, samplesPerSeason, isMultiplicative, this.forceInitialization);

        }
        double[] detrendedValues = det.detrended;

        double[] seasonalValues = null;

        if (samplesPerSeason > 1)
        {
            seasonalValues = extractSeasonalComponent(detrendedValues, samplesPerSeason, isMultiplicative);

        }
        else
        {

            // A season length of 1 gets the single factor 1.0.
            seasonalValues = new double[] { 1.0 };
        }

        final CircularBuffer seasonalCircularBuffer = getSeasonalComponentAsCircularBuffer(seasonalValues, samplesPerSeason, isMultiplicative);
        OnlineLeastSquaresFitter model = det.linearModel;

        components.setLevel(model.getIntercept());
        components.setTrend(model.getSlope());

        components.setSeasonality(seasonalCircularBuffer);

        return samplesPerSeason;
    }

    protected double[] extractSeasonalComponent(double[] detrendedValues, int samplesPerSeason, boolean multiplicative)
    {

        // Only whole seasons are averaged, and values failing isValid are skipped; a position with
        // no valid values gets 0/0, which is NaN. For example, additive data with season 2 and
        // values [1, 3, 2, 4] give averages 1.5 and 3.5. These are centred on their average of
        // 2.5, giving -1 and 1. Multiplicative data are divided by the average instead.
        int seasons = detrendedValues.length / samplesPerSeason;
        double[] seasonalComponentValues = new double[samplesPerSeason];

        for (int i = 0; i < samplesPerSeason; i++)
        {
            int avgCount = 0;
            double sum = 0.0;
            for (int seasonPos = 0, posCounter = i; seasonPos < seasons && posCounter < detrendedValues.length; posCounter = posCounter
                    + samplesPerSeason, seasonPos++)
            {
                double value;
                if (isValid(value = detrendedValues[posCounter]))
                {
                    avgCount++;
                    sum = sum + value;
                }
            }
            seasonalComponentValues[i] = sum / avgCount;
        }

        double trainingAvg = MathUtil.average(seasonalComponentValues, true);

        if (multiplicative)
        {
            for (int i = 0; i < samplesPerSeason; i++)
            {
                seasonalComponentValues[i] /= trainingAvg;
            }
        }
        else
        {
            for (int i = 0; i < samplesPerSeason; i++)
            {
                seasonalComponentValues[i] -= trainingAvg;
            }
        }

        return seasonalComponentValues;
    }

    protected CircularBuffer getSeasonalComponentAsCircularBuffer(double[] seasonalComponentValues, int samplesPerSeason, boolean isMultiplicative)
    {
        // Values fill positions 1 to samplesPerSeason. Multiplicative models then call
        // normalizeAverage and additive models call normalizeSum.
        CircularBuffer seasonalCircularBuffer = new CircularBuffer(samplesPerSeason, 0.0);
        for (int i = 0; i < samplesPerSeason; i++)
        {
            seasonalCircularBuffer.setValue(i + 1, seasonalComponentValues[i]);
        }
        if (isMultiplicative)
        {
            seasonalCircularBuffer.normalizeAverage();
        }
        else
        {
            seasonalCircularBuffer.normalizeSum();
        }
        return seasonalCircularBuffer;
    }

    /**
     * super.clone is shallow, so the components and the selector are copied. A clone can then be
     * replayed or updated without touching this model, which the grid-search tasks depend on.
     */
    @Override
    public HWSAlgorithm clone()
    {

        HWSAlgorithm clone = (HWSAlgorithm) super.clone();
        if (this.modelComponents != null)
        {
            clone.modelComponents = this.modelComponents.clone();
        }
        if (this.seasonSelector != null)
        {
            clone.seasonSelector = this.seasonSelector.clone();
        }

        return clone;
    }

    /**
     * Applies only to seasonal models, and a zero on either side counts as consistent. For
     * example, an intercept of 5 with a slope of -0.2 fails.
     */
    private static boolean isSignConsistent(int samplesPerSeason, double a, double b)
    {
        if ((samplesPerSeason > 1))
        {
            if (b != 0.0 && a != 0.0)
            {
                if (Math.signum(a) != Math.signum(b))
                {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Seasonal data are first trimmed with trimPartialSeason. A line is fitted to the
     * moving-average-filtered samples at x = 1..n, and each sample is detrended against its own
     * filtered value. Where the filter gives NaN, the detrended value stays NaN. A sign mismatch
     * for multiplicative models only logs a warning.
     */
    protected HWSAlgorithm$Detrended detrendV1(final double[] initSamplesOrig, int samplesPerSeason, boolean isMultiplicative)
    {
        final double[] initSamples;

        if (samplesPerSeason > 1)
        {
            initSamples = trimPartialSeason(initSamplesOrig, samplesPerSeason, this.seasonsRequired);

        }
        else
        {
            initSamples = initSamplesOrig;
        }

        double[] filter = CentralizedMAFilter.createCentralizedMAFilter(samplesPerSeason);

        double[] filteredSamples = CentralizedMAFilter.applyCentralizedMAFilter(initSamples, filter);

        OnlineLeastSquaresFitter linearModel = new OnlineLeastSquaresFitter();

        for (int i = 0; i < filteredSamples.length; i++)
        {
            if (!Double.isNaN(filteredSamples[i]))
                linearModel.updateModel(i + 1, filteredSamples[i]);
        }
        double b = linearModel.getIntercept();
        double a = linearModel.getSlope();
        if (isMultiplicative)
        {
            if (!isSignConsistent(samplesPerSeason, b, a))
            {
                PMLogger.logger.warning("The sign of the intercept (" + b + ") and " + " slope (" + a
                        + ") of the linear fit are not the same, which may cause poor forecasts");
            }
        }

        double[] detrended = new double[initSamples.length];

        if (isMultiplicative)
        {
            for (int i = 0; i < initSamples.length; i++)
            {
                detrended[i] = (!Double.isNaN(filteredSamples[i]) ? (initSamples[i] / filteredSamples[i]) : Double.NaN);
            }
        }
        else
        {
            for (int i = 0; i < initSamples.length; i++)
            {
                detrended[i] = (!Double.isNaN(filteredSamples[i]) ? (initSamples[i] - filteredSamples[i]) : Double.NaN);
            }
        }
        return new HWSAlgorithm$Detrended(detrended, linearModel, filteredSamples);
    }

    /**
     * Detrends each sample against the fitted line's value at i + 1 instead of against the
     * filtered sample. For multiplicative models, a sign mismatch between intercept and slope
     * throws unless forcedInitialization is set.
     */
    public static HWSAlgorithm$Detrended detrendV2(double[] initSamples, int samplesPerSeason, boolean isMultiplicative, boolean forcedInitialization) throws PMException
    {

        double[] filter = CentralizedMAFilter.createCentralizedMAFilter(samplesPerSeason);
        double[] filteredSamples2 = CentralizedMAFilter.applyCentralizedMAFilter(initSamples, filter);

        OnlineLeastSquaresFitter linearModel = new OnlineLeastSquaresFitter();

        for (int i = 0; i < filteredSamples2.length; i++)
        {
            if (!Double.isNaN(filteredSamples2[i]))
            {
                linearModel.updateModel(i + 1, filteredSamples2[i]);

            }
        }

        final double b = linearModel.getIntercept();
        final double a = linearModel.getSlope();
        if (isMultiplicative)
        {
            if (!isSignConsistent(samplesPerSeason, b, a))
            {
                PMLogger.logger
                        .warning("The sign of the intercept( " + b + ") and slope(" + a + ") are not the same and may cause poor forecasts.");
                if (!forcedInitialization)
                {
                    throw new PMException(
                            "Can not initialize a multiplicative model when the sign of the intercept (" + b + ") and slope (" + a + ") are different.");
                }

            }
        }

        double[] detrended = new double[initSamples.length];

        if (isMultiplicative)
        {
            OnlineLeastSquaresFitter model = linearModel;
            for (int i = 0; i < initSamples.length; i++)
            {
                detrended[i] = (initSamples[i] / model.valueAt(i + 1));

            }
        }
        else
        {
            for (int i = 0; i < initSamples.length; i++)
            {
                detrended[i] = (initSamples[i] - linearModel.valueAt(i + 1));

            }
        }

        return new HWSAlgorithm$Detrended(detrended, linearModel, filteredSamples2);
    }

    protected double getDampedStepsAhead(int stepsAhead)
    {

        return getDampedStepsAhead(stepsAhead, this.isDamped(), this.phiDamp);
    }

    /**
     * Returns phi + phi^2 + ... + phi^h. For example, phi 0.9 and 3 steps give 0.9 + 0.81 + 0.729
     * = 2.439. Undamped models return h itself, and 0 steps give 0 either way.
     */
    public static double getDampedStepsAhead(int stepsAhead, boolean damped, double dampedParameter)
    {

        if (!damped)
        {

            return stepsAhead;
        }

        double dampedK = 0.0;
        double currentPhi = dampedParameter;
        for (int i = 1; i <= stepsAhead; i++)
        {
            dampedK = dampedK + currentPhi;
            currentPhi = currentPhi * dampedParameter;
        }
        return dampedK;
    }

    /**
     * Mixes in the same fields that equals compares. Booleans use 1231 and 1237 as
     * Boolean.hashCode does, and doubles are folded as Double.hashCode does.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(MAX_PARAMETER_VALUE);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(MIN_PARAMETER_VALUE);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(alphaLevel);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(betaSlope);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (forceInitialization ? 1231 : 1237);
        temp = Double.doubleToLongBits(gammaSeasonal);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + hwsMinTrainingLen;
        result = prime * result + ((initializationVersion == null) ? 0 : initializationVersion.hashCode());
        result = prime * result + (isDamp ? 1231 : 1237);
        result = prime * result + (isModelInitialized ? 1231 : 1237);
        result = prime * result + (isParamsInitialized ? 1231 : 1237);
        result = prime * result + maxSamplesPerSeason;
        result = prime * result + ((modelComponents == null) ? 0 : modelComponents.hashCode());
        temp = Double.doubleToLongBits(phiDamp);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + samplesPerSeason;
        result = prime * result + ((seasonSelector == null) ? 0 : seasonSelector.hashCode());
        result = prime * result + seasonsRequired;
        result = prime * result + totalSamples;
        return result;
    }

    /**
     * doubleToLongBits treats NaN as equal to NaN and 0.0 as different from -0.0, matching
     * hashCode.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof HWSAlgorithm))
            return false;
        HWSAlgorithm other = (HWSAlgorithm) obj;
        if (Double.doubleToLongBits(MAX_PARAMETER_VALUE) != Double.doubleToLongBits(other.MAX_PARAMETER_VALUE))
            return false;
        if (Double.doubleToLongBits(MIN_PARAMETER_VALUE) != Double.doubleToLongBits(other.MIN_PARAMETER_VALUE))
            return false;
        if (Double.doubleToLongBits(alphaLevel) != Double.doubleToLongBits(other.alphaLevel))
            return false;
        if (Double.doubleToLongBits(betaSlope) != Double.doubleToLongBits(other.betaSlope))
            return false;
        if (forceInitialization != other.forceInitialization)
            return false;
        if (Double.doubleToLongBits(gammaSeasonal) != Double.doubleToLongBits(other.gammaSeasonal))
            return false;
        if (hwsMinTrainingLen != other.hwsMinTrainingLen)
            return false;
        if (initializationVersion != other.initializationVersion)
            return false;
        if (isDamp != other.isDamp)
            return false;
        if (isModelInitialized != other.isModelInitialized)
            return false;
        if (isParamsInitialized != other.isParamsInitialized)
            return false;
        if (maxSamplesPerSeason != other.maxSamplesPerSeason)
            return false;
        if (modelComponents == null)
        {
            if (other.modelComponents != null)
                return false;
        }
        else if (!modelComponents.equals(other.modelComponents))
            return false;
        if (Double.doubleToLongBits(phiDamp) != Double.doubleToLongBits(other.phiDamp))
            return false;
        if (samplesPerSeason != other.samplesPerSeason)
            return false;
        if (seasonSelector == null)
        {
            if (other.seasonSelector != null)
                return false;
        }
        else if (!seasonSelector.equals(other.seasonSelector))
            return false;
        if (seasonsRequired != other.seasonsRequired)
            return false;
        if (totalSamples != other.totalSamples)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("HWSAlgorithm [MIN_PARAMETER_VALUE=");
        builder.append(MIN_PARAMETER_VALUE);
        builder.append(", MAX_PARAMETER_VALUE=");
        builder.append(MAX_PARAMETER_VALUE);
        builder.append(", modelComponents=");
        builder.append(modelComponents);
        builder.append(", alphaLevel=");
        builder.append(alphaLevel);
        builder.append(", betaSlope=");
        builder.append(betaSlope);
        builder.append(", gammaSeasonal=");
        builder.append(gammaSeasonal);
        builder.append(", phiDamp=");
        builder.append(phiDamp);
        builder.append(", totalSamples=");
        builder.append(totalSamples);
        builder.append(", samplesPerSeason=");
        builder.append(samplesPerSeason);
        builder.append(", maxSamplesPerSeason=");
        builder.append(maxSamplesPerSeason);
        builder.append(", seasonSelector=");
        builder.append(seasonSelector);
        builder.append(", hwsMinTrainingLen=");
        builder.append(hwsMinTrainingLen);
        builder.append(", seasonsRequired=");
        builder.append(seasonsRequired);
        builder.append(", isModelInitialized=");
        builder.append(isModelInitialized);
        builder.append(", isParamsInitialized=");
        builder.append(isParamsInitialized);
        builder.append(", initializationVersion=");
        builder.append(initializationVersion);
        builder.append(", forceInitialization=");
        builder.append(forceInitialization);
        builder.append(", isDamp=");
        builder.append(isDamp);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public double[] boundsAhead(int stepsAhead, double alpha)
    {
        if (stepsAhead <= 0)
        {
            throw new IllegalArgumentException("steps ahead must be 1 or more");

        }

        // An uninitialized model returns the unbounded interval (-infinity, +infinity).
        if (this.isInitialized() == false)
        {
            return new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };
        }

        double forecast = this.forecastAhead(stepsAhead);

        double message = 0.0;

        OnlineMSE mse = this.getHistoricalMSE(1);

        // The interval variance is the historical one-step MSE times the variance scale for this
        // horizon; without an MSE it is NaN.
        message = (mse == null) ? Double.NaN
                : (mse.getErrorEstimate() * forecastVarianceScale(stepsAhead, this.getModelType(), this.getModelParameters()));

        double[] bounds = Confidence.predictionInterval(forecast, message, alpha);
        return bounds;

    }

    public double getVarianceScale(int stepsAhead)
    {

        return forecastVarianceScale(stepsAhead, this.getModelType(false), getModelParameters());
    }

    /**
     * The variance scale is multiplied by n / (n - (p - 1)). For example, 100 samples with 17
     * parameters give 100 / 84 ≈ 1.19. The factor is 1 when that denominator is not positive, and
     * the scale is 1 when it cannot be computed.
     */
    private static double forecastVarianceScale(int stepsAhead, HWSModelType modelType, HWSParameters params)
    {

        double[] seasonalityBasis = params.getSeasonality();
        int season = seasonalityBasis == null ? 0 : seasonalityBasis.length;
        int parameterCount = getModelParameterCount(modelType, season);
        double dof = params.getTotalSamples() - (parameterCount - 1);
        double correction = dof <= 0 ? 1 : params.getTotalSamples() / dof;
        double varianceScale;
        try
        {
            varianceScale = HWSPredictionIntervals.getForecastVarianceScaling(stepsAhead, modelType, params);
        }
        catch (PMException e)
        {
            PMLogger.logger.warning("Could not calculate variance scaling:" + e.getMessage() + ". Setting to 1.");
            varianceScale = 1;
        }

        return varianceScale*correction;
    }

    protected int getModelParameterCount()
    {
        return getModelParameterCount(getModelType(false), this.getSamplesPerSeason());
    }

    protected static int getModelParameterCount(HWSModelType modelType, int samplesPerSeason)
    {
        int parameterCount;
        // The count grows with the season length for seasonal types; for example, AAA with a
        // season of 12 gives 17. Types not listed throw.
        switch (modelType)
        {
            case ANN:
                parameterCount = 2;
                break;
            case AAN:
                parameterCount = 4;
                break;
            case AAdN:
                parameterCount = 5;
                break;
            case ANA:
            case ANM:
                parameterCount = samplesPerSeason + 4;
                break;
            case AAA:
                parameterCount = samplesPerSeason + 5;
                break;
            case AAdA:
                parameterCount = samplesPerSeason + 6;
                break;
            case AAM:
                parameterCount = samplesPerSeason + 5;
                break;
            case AAdM:
                parameterCount = samplesPerSeason + 6;
                break;
            
            default:
                throw new RuntimeException("Unexpected/supported model type " + modelType);
        }
        return parameterCount;
    }

    @Override
    public HWSModelType getModelType()
    {
        return this.getModelType(true);
    }

    public HWSModelType getModelType(boolean requireModelInitialized)
    {
        // A fixed target type always wins. Otherwise the derived type is cached until
        // setModelParameters or installModelComponents clears it.
        if (trainToModelType != null)
        {
            return trainToModelType;
        }

        if (requireModelInitialized && !this.isInitialized())
        {
            return null;
        }

        if (cachedModelType == null)
        {
            cachedModelType = this.getModelType(getSamplesPerSeason(), isDamped());

        }
        return cachedModelType;
    }

    protected abstract HWSModelType getModelType(int samplesPerSeason, boolean isDamped);

    protected abstract boolean isValidParameterSet(HWSModelComponents components, double alpha, double gamma, double beta, double phi);

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Fields absent from the stream come back as null or 0 and are given usable values here.
        in.defaultReadObject();
        if (this.trainingErrorMetric == null)
        {
            this.trainingErrorMetric = DEFAULT_TRAINING_ERROR_METRIC;
        }
        if (this.maxTrainingSeasonLengths == 0)
        {
            this.maxTrainingSeasonLengths = 1;
        }

    } 

    public static double computeVarianceScale(int stepsAhead, HWSModelType modelType, HWSParameters params)
    {

        double varianceScale = forecastVarianceScale(stepsAhead, modelType, params);
        return varianceScale;
    }

    // Mean squared error of the forecasts over the next stepsAhead samples; -1 if no valid prediction was made.
    static double horizonSquaredError(HWSAlgorithm model, double[] samples, int actualSamplesPos, int stepsAhead, boolean[] samplesValid,
            IOnlineErrorEstimator estimator, OnlineStats errorStats, double[] weights)
    {
        // Scores the forecasts for positions actualSamplesPos + 1 through actualSamplesPos +
        // stepsAhead, stopping at the end of the samples and skipping invalid ones. Each scored
        // position also adds the estimator's error, weighted by that position's weight or by 1, to
        // errorStats. An invalid forecast returns -1 at once, as does a horizon with nothing
        // scored.
        int count = 0;
        double result = 0;
        for (int s = 1; s <= stepsAhead; s++)
        {
            int posFuture = actualSamplesPos + s;
            if (posFuture >= samples.length)
            {
                break;
            }
            if (samplesValid[posFuture])
            {
                double currSample = samples[posFuture];
                final double prediction;
                if (!isValid(prediction = model.forecastAhead(s)))
                {
                    return -1;
                }
                double error = currSample - prediction;
                result = result + (error * error);
                double trainingError = estimator.update(currSample, prediction);
                errorStats.addSample((weights == null ? 1.0 : weights[posFuture]) * trainingError);
                count++;
            }
        }

        if (count == 0)
        {
            return -1;

        }
        return result / count;
    }

}
