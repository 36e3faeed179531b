/*
 * Runs the multiplicative-season Holt-Winters update and forecast on top of HWSAlgorithm, which
 * supplies the smoothing weights, sample counter, season length and model components. Each value
 * passed to updateInitializedModel advances totalSamples and rewrites level, trend and the
 * seasonal factor in a CircularBuffer addressed by that absolute sample count. forecastAhead reads
 * factors from the same buffer one season back, so both methods rely on that shared indexing. The
 * constructors only translate their arguments into one of the superclass constructors.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.internal.HWSModelComponents;
import com.ibm.research.time_series.forecasting.util.CircularBuffer;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;
import com.ibm.research.time_series.forecasting.util.PMLogger;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

/**
 * Implements a Multiplicative version of the Holt-Winters algorithm.
 *   
 */
public class HWSMultiplicative extends HWSAlgorithm implements IHWSAlgorithm
{
      
	private static final long serialVersionUID = 3095919855932948656L;

	
    public HWSMultiplicative(final int seasonLength, final int minSeasons)
    {
        // Passes season length and minimum seasons on with Version1 initialisation and both the
        // damping and trend flags off.
        this(seasonLength, minSeasons, HWSAlgorithm$InitializationVersion.Version1, false, false);
    }
    
    protected HWSMultiplicative(final int seasonLength, final int minSeasons, final boolean damped, final boolean useTrend)
    {
        this(seasonLength, minSeasons, HWSAlgorithm$InitializationVersion.Version1, damped, useTrend);
    }
    
    protected HWSMultiplicative(final int seasonLength, final int minSeasons, final HWSAlgorithm$InitializationVersion initVersion, final boolean damped, final boolean useTrend)
    {
        // Always requests season detection with seasonLength 1. The sign of the given length sets
        // treatTimesAsRegular, with zero or negative meaning true, and its magnitude becomes
        // timeUnitSamples: -24 gives regular times with 24 samples per unit. useTrend is passed in
        // the doTimeSeriesDecomposition position.
        this(1, true, seasonLength <= 0, Math.abs(seasonLength), minSeasons, initVersion, useTrend, damped);
    }

    public HWSMultiplicative(final boolean treatTimesAsRegular, final int timeUnitSamples) {
    	// Delegates with decomposition on and no damping.
    	this(treatTimesAsRegular, timeUnitSamples, HWSAlgorithm$InitializationVersion.Version1, true, false);
    }
    
    public HWSMultiplicative(final int seasonLength, final int minSeasons, final boolean damped)
    {
        // Uses the same sign and magnitude translation as the constructor above, through the
        // public six-argument constructor.
        this(1, true, seasonLength <= 0, Math.abs(seasonLength), minSeasons, damped);
    }
    
    protected HWSMultiplicative(final boolean treatTimesAsRegular, final int timeUnitSamples, final HWSAlgorithm$InitializationVersion initVersion, final boolean doTimeSeriesDecomposition, final boolean damped) {
		// Regular times get no season selector, windowFactor timeUnitSamples, minSwitchVal 2 and
		// maxSwitchVal 0. Otherwise the default selector is used with timeUnitSamples as
		// maxSwitchVal and the other two set to zero. Season length 0 with detection on is passed
		// in both cases.
		super(1, true, 0, treatTimesAsRegular ? null :  PMUtilities.getDefaultSeasonSelector(), treatTimesAsRegular ? timeUnitSamples : 0, treatTimesAsRegular ? 2 : 0, treatTimesAsRegular ? 0 : timeUnitSamples, initVersion, doTimeSeriesDecomposition, damped);
	}
    
	public HWSMultiplicative(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final boolean damped)
    {
        this(treatTimesAsRegular, timeUnitSamples, minSeasons, HWSAlgorithm$InitializationVersion.Version1, false, damped);
    }
    
    public HWSMultiplicative(final boolean treatTimesAsRegular, final int timeUnitSamples, final boolean damped)
    {
        // Uses the same argument mapping as the protected constructor above, fixed to Version1
        // with decomposition on.
        super(1, true, 0, treatTimesAsRegular ? null : PMUtilities.getDefaultSeasonSelector(), treatTimesAsRegular ? timeUnitSamples : 0, treatTimesAsRegular ? 2 : 0, treatTimesAsRegular ? 0 : timeUnitSamples, HWSAlgorithm$InitializationVersion.Version1, true, damped);
    }
    
    protected HWSMultiplicative(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final HWSAlgorithm$InitializationVersion initVersion, final boolean doTimeSeriesDecomposition, final boolean damped)
    {
        this(1, true, treatTimesAsRegular, timeUnitSamples, minSeasons, initVersion, doTimeSeriesDecomposition, damped);
    }
    
    public HWSMultiplicative(final int seasonLength, final boolean doSeasonDetection, final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final boolean damped)
    {
        this(seasonLength, doSeasonDetection, treatTimesAsRegular, timeUnitSamples, minSeasons, HWSAlgorithm$InitializationVersion.Version1, false, damped);
    }
    
    protected HWSMultiplicative(final int seasonLength, final boolean doSeasonDetection, final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons, final HWSAlgorithm$InitializationVersion initVersion, final boolean doTimeSeriesDecomposition, final boolean damped)
    {
        super(seasonLength, doSeasonDetection, treatTimesAsRegular, timeUnitSamples, minSeasons, initVersion, doTimeSeriesDecomposition, damped);
    }
    
    public HWSMultiplicative(final HWSAlgorithmBuilder builder) {
    	super(builder);
    }
    
    protected HWSMultiplicative(final int seasonLength, final boolean doSeasonDetection, final int desiredSeasons, final IRegularSeasonSelector seasonSelector, final int windowFactor, final int minSwitchVal, final int maxSwitchVal, final HWSAlgorithm$InitializationVersion initVersion, final boolean doTimeSeriesDecomposition, final boolean damped) {
		super(seasonLength, doSeasonDetection, desiredSeasons, seasonSelector, windowFactor, minSwitchVal, maxSwitchVal, initVersion, doTimeSeriesDecomposition, damped);
	}
    
    public HWSMultiplicative(final boolean treatTimesAsRegular, final int timeUnitSamples, final int minSeasons) {
		this(treatTimesAsRegular, timeUnitSamples, minSeasons, false);
	}

    
    @Override
	public double forecastAhead(final int numSteps)
    {
        // Returns NaN until the superclass reports initialisation, so callers see NaN before
        // training completes.
        if( !isInitialized() )  { return Double.NaN; }
        
        double response = modelComponents.level; //F_t, b_t
        
        // When betaSlope is zero, the trend term is left out even if a trend value is stored.
        if( betaSlope !=0 )
        {
            response = (double)(modelComponents.level + getDampedStepsAhead(numSteps) * modelComponents.trend); 
        }
                
        if( gammaSeasonal != 0 )
        {
        	final CircularBuffer season = modelComponents.seasonality;             
            // Gives the absolute index of the factor for the target step, taken one season back.
            // With totalSamples 10 and samplesPerSeason 4, numSteps 1 gives 7 (= 11 - 4) and
            // numSteps 5 wraps to 7 again, so horizons beyond one season reuse the same factors.
            final int seasonSubIndex = (totalSamples - samplesPerSeason) + 1+ (numSteps - 1) % samplesPerSeason;
            response *= season.getValue(seasonSubIndex);
        }        
                
        return response;
    }

    @Override
	public void updateInitializedModel(final double newVal)
    {
        // Counted before the validity check so that a rejected value still advances the seasonal
        // phase and keeps buffer reads and writes aligned.
        totalSamples++;
        if( !isValid(newVal) )   
        { return; }        
                
        double level = modelComponents.level;
        double trend = (betaSlope == 0) ? 0.0 : modelComponents.trend;
        
        // Reset non-finite level and trend to zero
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
        	// Without seasonality this is plain damped Holt smoothing, and the trend update uses
        	// the new level minus the old one.
        	levelVal =  alphaLevel * newVal + (1 - alphaLevel) * ( level + (phiDamp * trend) );
            trendVal = (betaSlope == 0) ? 0.0 : (betaSlope * (levelVal-level) + (1-betaSlope) * phiDamp * trend);
            seasonVal = 0.0;
        }else
        {
            // Reads the factor stored one season ago at the same phase; the update below replaces
            // it at index totalSamples.
            double oldSeason = season.getValue(totalSamples - samplesPerSeason);
            
            if (Double.isNaN(oldSeason)||Double.isInfinite(oldSeason)){
            	oldSeason=1;
            	PMLogger.logger.warning("Seasonal component is nan or infinite and so level can not be computed for this model, setting to 1");
            }

            if( oldSeason != 0.0 )
            {
                // Smooths the deseasonalised value with the damped one-step level: alpha 0.5,
                // newVal 120, oldSeason 1.2, level 90 and trend 0 give 0.5*100 + 0.5*90 = 95. A
                // zero factor cannot be divided by, so the old level is kept instead.
                levelVal = alphaLevel * newVal / oldSeason + (1 - alphaLevel) * (level + phiDamp*trend);
            }else
            {
                levelVal = level;
            }

            trendVal = (betaSlope == 0) ? 0.0 : (betaSlope*(levelVal-level) + (1-betaSlope) * phiDamp * trend);

            if( level + phiDamp*trend != 0.0 )
            {
                // The new factor divides the value by the old level plus damped trend, not by the
                // level just computed. A zero denominator falls back to the neutral factor 1.
                seasonVal = gammaSeasonal * newVal / (level + phiDamp*trend ) + (1-gammaSeasonal) * oldSeason;
            }else
            {
                seasonVal = 1.0;
            }
        }
        
        modelComponents.setLevel(levelVal);
        modelComponents.setTrend(trendVal);            
        // Written at the current absolute index, which getValue(totalSamples - samplesPerSeason)
        // reads back one season later.
        season.setValue(totalSamples, seasonVal);
        modelComponents.setSeasonality(season);
         
    }
    
    @Override
    protected int computeModelParameters(final int numTrainingSeasons, final double[] traningValues, final HWSModelComponents initialModelComponents)
    		throws PMException {
    	// Delegates to the superclass parameter search with its extra flag set to true.
    	return super.computeModelParameters(numTrainingSeasons, traningValues, initialModelComponents, true);
    }
    
    @Override
    protected HWSModelType getModelType(final int seasonLength, final boolean damped) {
    	// Season lengths of 0 or 1 map to the non-seasonal additive-trend types; longer seasons
    	// map to the multiplicative-season types, damped or not.
    	if(seasonLength <= 1){
            return damped?HWSModelType.AAdN:HWSModelType.AAN;
        }else{
           return damped?HWSModelType.AAdM:HWSModelType.AAM;
        }
    }
    
    @Override
    protected boolean isValidParameterSet(final HWSModelComponents modelComponents, final double alpha, final double beta, final double gamma, final double phi) {
    	// Accepts every combination of smoothing weights; no model-specific constraint is applied.
    	return true;
    }
}
