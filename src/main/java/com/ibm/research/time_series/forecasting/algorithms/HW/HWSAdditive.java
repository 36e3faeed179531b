/*
 * Additive Holt-Winters forecaster. Each sample updates a smoothed level, an optionally damped
 * trend and a circular buffer of seasonal terms. A forecast is the level plus the damped trend
 * plus the stored seasonal term at the matching phase. The smoothing weights alphaLevel,
 * betaSlope, gammaSeasonal and phiDamp, the modelComponents and the totalSamples counter are
 * inherited state shared by the forecast and update paths, and forecasts stay NaN until
 * isInitialized() holds. Most constructors only route their settings through one another into a
 * superclass constructor.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.internal.HWSModelComponents;
import com.ibm.research.time_series.forecasting.util.CircularBuffer;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

/**
 * Implements an Additive version of the Holt-Winters algorithm: the seasonal term is added to
 * level plus trend. The constructors take the same arguments as those of HWSMultiplicative.
 */
public class HWSAdditive extends HWSAlgorithm implements IHWSAlgorithm
{

	private static final long serialVersionUID = -6542209512718466343L;

    public HWSAdditive(final int seasonLength, final int minSeasons)
    {
        this(seasonLength, minSeasons, HWSAlgorithm$InitializationVersion.Version1, false, false);
    }
    
    protected HWSAdditive(final int seasonLength, final int minSeasons, final boolean damped, final boolean useTrend)
    {
        this(seasonLength, minSeasons, HWSAlgorithm$InitializationVersion.Version1, damped, useTrend);
    }
    
    protected HWSAdditive(final int seasonLength, final int minSeasons, final HWSAlgorithm$InitializationVersion initVersion, final boolean damped, final boolean useTrend)
    {
        // A non-positive seasonLength sets treatTimesAsRegular and its absolute value becomes
        // timeUnitSamples, so -12 gives treatTimesAsRegular true with 12 samples, while 12 gives
        // false with 12; the season length slot itself is always 1 with detection on.
        this(1, true, seasonLength <= 0, Math.abs(seasonLength), minSeasons, initVersion, useTrend, damped);
    }

    /**
     * Time series decomposition is on and damping off on this path.
     */
    public HWSAdditive(final boolean treatTimesAsRegular, final int timeUnitSamples) {
    	this(treatTimesAsRegular, timeUnitSamples, HWSAlgorithm$InitializationVersion.Version1, true, false);
    }
    
    /**
     * Uses the same sign rule on seasonLength as the constructor above, then goes through the
     * eight-argument constructor with Version1 and no decomposition.
     */
    public HWSAdditive(final int seasonLength, final int minSeasons, final boolean damped)
    {
        this(1, true, seasonLength <= 0, Math.abs(seasonLength), minSeasons, damped);
    }
    
    protected HWSAdditive(final boolean treatTimesAsRegular, final int timeUnitSamples, final HWSAlgorithm$InitializationVersion initVersion, final boolean doTimeSeriesDecomposition, final boolean damped) {
		// Treating times as regular drops the season selector, puts timeUnitSamples in the window
		// factor slot and 2 in the minimum switch slot. Otherwise the default selector is used and
		// timeUnitSamples goes to the maximum switch slot; no minSeasons is passed on this path.
		super(1, true, 0, treatTimesAsRegular ? null :  PMUtilities.getDefaultSeasonSelector(), treatTimesAsRegular ? timeUnitSamples : 0, treatTimesAsRegular ? 2 : 0, treatTimesAsRegular ? 0 : timeUnitSamples, initVersion, doTimeSeriesDecomposition, damped);
	}
    
	/**
	 * Unlike the constructor above, this route keeps minSeasons by going through the
	 * eight-argument constructor with season length 1 and detection on.
	 */
	public HWSAdditive(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final boolean damped)
    {
        this(treatTimesAsRegular, timeUnitSamples, minSeasons, HWSAlgorithm$InitializationVersion.Version1, false, damped);
    }
    
    public HWSAdditive(final boolean treatTimesAsRegular, final int timeUnitSamples, final boolean damped)
    {
        super(1, true, 0, treatTimesAsRegular ? null : PMUtilities.getDefaultSeasonSelector(), treatTimesAsRegular ? timeUnitSamples : 0, treatTimesAsRegular ? 2 : 0, treatTimesAsRegular ? 0 : timeUnitSamples, HWSAlgorithm$InitializationVersion.Version1, true, damped);
    }
    
    protected HWSAdditive(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final HWSAlgorithm$InitializationVersion initVersion, final boolean doTimeSeriesDecomposition, final boolean damped)
    {
        this(1, true, treatTimesAsRegular, timeUnitSamples, minSeasons, initVersion, doTimeSeriesDecomposition, damped);
    }
    
    public HWSAdditive(final int seasonLength, final boolean doSeasonDetection, final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final boolean damped)
    {
        this(seasonLength, doSeasonDetection, treatTimesAsRegular, timeUnitSamples, minSeasons, HWSAlgorithm$InitializationVersion.Version1, false, damped);
    }
    
    protected HWSAdditive(final int seasonLength, final boolean doSeasonDetection, final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final HWSAlgorithm$InitializationVersion initVersion, final boolean doTimeSeriesDecomposition, final boolean damped)
    {
        super(seasonLength, doSeasonDetection, treatTimesAsRegular, timeUnitSamples, minSeasons, initVersion, doTimeSeriesDecomposition, damped);
    }
    
    public HWSAdditive(final HWSAlgorithmBuilder builder) {
    	super(builder);
    }
    
    protected HWSAdditive(final int seasonLength, final boolean doSeasonDetection, final int desiredSeasons, final IRegularSeasonSelector seasonSelector, final int windowFactor, final int minSwitchVal, final int maxSwitchVal, final HWSAlgorithm$InitializationVersion initVersion, final boolean doTimeSeriesDecomposition, final boolean damped) {
		super(seasonLength, doSeasonDetection, desiredSeasons, seasonSelector, windowFactor, minSwitchVal, maxSwitchVal, initVersion, doTimeSeriesDecomposition, damped);
	}
    
    /**
     * Not damped.
     */
    public HWSAdditive(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons) {
		this(treatTimesAsRegular, timeUnitSamples, minSeasons, false);
	}

    
    /**
     * @param samplesPerSeason season length, or the longest season searched for with a default
     *        season selector
     * @param createDefaultInitializer true to select the season length with the default season
     *        selector
     * @param initializationRequired true to force initialization of the model
     * @param minPeriods minimum number of seasons used for initialization
     * @param maxPeriods number of seasons collected before training
     */
    public HWSAdditive(final int samplesPerSeason, final boolean createDefaultInitializer, final boolean initializationRequired, final int minPeriods, final int maxPeriods)
    {
        // The last period slot is a sample count, so samplesPerSeason 24 with maxPeriods 3 gives
        // 72; a negative maxPeriods gives 0.
        super(1, true, 0, createDefaultInitializer ? PMUtilities.getDefaultSeasonSelector() : null, samplesPerSeason, minPeriods,
                Math.max(0, maxPeriods) * samplesPerSeason, HWSAlgorithm$InitializationVersion.Version1, initializationRequired, false);
    }

    @Override
	public double forecastAhead(final int numSteps)
    {
        if( !isInitialized() )  { return Double.NaN; }

        // Without a trend or season, the forecast is flat at the current level for every step.
        double response = modelComponents.level;

        if( betaSlope !=0 )
        {
            // The trend is scaled by getDampedStepsAhead rather than by numSteps directly, so a
            // damped model's trend contribution is shaped by that method.
            response = modelComponents.level + getDampedStepsAhead(numSteps) * modelComponents.trend;
        }

        if( gammaSeasonal != 0 )
        {
        	final CircularBuffer season = modelComponents.seasonality;
            // The term stored in the last season at the same phase, as in HWSMultiplicative.
            final int seasonSubIndex = (totalSamples - samplesPerSeason) + 1+ (numSteps - 1) % samplesPerSeason;
            // With totalSamples 100 and samplesPerSeason 12, steps 1 to 12 read indices 89 to 100
            // and step 13 wraps back to 89, so a forecast reuses the last full season of terms.
            response += season.getValue(seasonSubIndex);
        }

        return response;
    }

    @Override
	public void updateInitializedModel(final double newVal)
    {
        // The counter advances even for invalid input, so the season phase stays aligned with
        // time.
        totalSamples++;
        // A NaN or infinite sample leaves level, trend and season untouched.
        if( !isValid(newVal) )
        { return; }

        double level = modelComponents.level;
        double trend = (betaSlope == 0) ? 0.0 : modelComponents.trend;

        // Non-finite components are reset to 0 here so that one bad state does not turn every
        // later level and forecast into NaN.
        if (Double.isNaN(trend) || Double.isInfinite(trend)) {
			trend = 0.0;
		}
        if (Double.isNaN(level) || Double.isInfinite(level)) {
			level = 0.0;
		}

        final CircularBuffer season = modelComponents.seasonality;
        double levelVal, trendVal, seasonVal;

        if( gammaSeasonal == 0 )
        {
        	// Without a season, this is Holt's update; the season term written below is then 0.
        	levelVal =  alphaLevel * newVal + (1 - alphaLevel) * ( level + (phiDamp * trend) );
            trendVal = (betaSlope == 0) ? 0.0 : (betaSlope * (levelVal-level) + (1-betaSlope) * phiDamp * trend);
            seasonVal = 0.0;
        }else
        {
            // After the increment, this index is the term written one full season ago at the same
            // phase.
            double oldSeason = season.getValue(totalSamples - samplesPerSeason);

            if (Double.isNaN(oldSeason)||Double.isInfinite(oldSeason)){
            	// 0 is the neutral term of an additive season.
            	oldSeason=0;
            	PMLogger.logger.warning("Seasonal component is nan or infinite and so level can not be computed for this model, setting to 0");
            }

            // For example, with alpha 0.5, level 10, no trend, oldSeason 2 and newVal 13, the
            // level becomes 0.5 * 11 + 0.5 * 10 = 10.5.
            levelVal = alphaLevel * (newVal - oldSeason) + (1 - alphaLevel) * (level + phiDamp*trend);
            trendVal = (betaSlope == 0) ? 0.0 : (betaSlope*(levelVal-level) + (1-betaSlope) * phiDamp * trend);
            // The season is measured against the previous level plus damped trend, not the new
            // levelVal. With gamma 0.2 in the example above, it becomes 0.2 * 3 + 0.8 * 2 = 2.2.
            seasonVal = gammaSeasonal * (newVal - (level + phiDamp*trend)) + (1-gammaSeasonal) * oldSeason;
        }

        modelComponents.setLevel(levelVal);
        modelComponents.setTrend(trendVal);
        // The term is stored at the current totalSamples, the index from which forecastAhead and
        // the next season's update count back.
        season.setValue(totalSamples, seasonVal);
        modelComponents.setSeasonality(season);
    }

    @Override
    protected int computeModelParameters(final int numTrainingSeasons, final double[] traningValues, final HWSModelComponents initialModelComponents)
    		throws PMException {
    	// Delegates to the superclass overload with its extra argument set to false.
    	return super.computeModelParameters(numTrainingSeasons, traningValues, initialModelComponents, false);
    }

    @Override
    protected HWSModelType getModelType(final int seasonLength, final boolean damped) {
    	// A season length of 1 or less has no seasonal component, so, for example, length 1 and
    	// damped gives AAdN, while length 12 undamped gives AAA.
    	if(seasonLength <= 1){
            return damped?HWSModelType.AAdN:HWSModelType.AAN;
        }else{
           return damped?HWSModelType.AAdA:HWSModelType.AAA;
        }
    }

    @Override
    protected boolean isValidParameterSet(final HWSModelComponents modelComponents, final double alpha, final double beta, final double gamma, final double phi) {
    	// Every combination of smoothing parameters and components is accepted here.
    	return true;
    }
}
