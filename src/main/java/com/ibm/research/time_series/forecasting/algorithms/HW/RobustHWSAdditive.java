package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.algorithms.HW.internal.HWSModelComponents;
import com.ibm.research.time_series.forecasting.util.CircularBuffer;
import com.ibm.research.time_series.forecasting.util.PMLogger;

import org.apache.commons.math3.stat.StatUtils;

/**
 * Implements a seasonal, robust and adaptive version of Holt Winters Method (HWA) with additive components
 */
public class RobustHWSAdditive extends HWSAdditive implements IHWSAlgorithm {

	/**
	 * Default tuning: kappa 2.0, scaleConstant 2.52, lambdaCoefficient 0.2, and scaleEstimator 0
	 * until computeModelParameters sets it.
	 */
	private static final long serialVersionUID = 7231403643821535897L;
	
	/**
	 * threshold beyond which standardized errors are clipped
	 */
	private double kappa = 2.0;	
	
	/**
	 * Default scale constant
	 */
	private double scaleConstant = 2.52;

	/**
	 * weighting factor used when updating the scale estimator
	 */
	private double lambdaCoefficient = 0.2;
	
	private double scaleEstimator = 0.0;

	/**
	 * @param initBeforeUsable true if and only if model should complete initialization sequence
	 *        with provided values before considering self usable
	 * @param samplesPerSeason number of wavelength units for seasonality
	 * @param seasonsRequired min number of seasons to be read for initialization
	 * @param err_scale_factor scale constant, used only if positive
	 * @param err_scale_coeff lambda coefficient, used only if positive
	 * @param err_qnt_param kappa, used only if positive
	 */
	public RobustHWSAdditive(boolean initBeforeUsable,
			int samplesPerSeason, 
			int seasonsRequired, 
			double err_scale_factor, 
			double err_scale_coeff, 
			int err_qnt_param) {
		super(initBeforeUsable, samplesPerSeason, seasonsRequired);
		
		// Arguments that are not positive keep the defaults, so 0 or a negative value means "use
		// default".
		if (err_scale_factor > 0.0) {
			this.scaleConstant = err_scale_factor;
		}
		
		if (err_scale_coeff > 0.0 ) {
			this.lambdaCoefficient = err_scale_coeff;
		}
		
		// kappa is taken as an int here, so this constructor can only set whole-number thresholds.
		if (err_qnt_param > 0 ) {
			this.kappa = err_qnt_param;
		}
	}

	/**
	 * @param samplesPerSeason number of wavelength units for seasonality
	 * @param createDefaultInitializer
	 * @param initializationRequired
	 * @param minPeriods minimum number of seasons to be read during model
	 *        initialization
	 * @param maxPeriods maximum number of seasons seizable for model
	 *        initialization
	 */
	public RobustHWSAdditive(int samplesPerSeason,
			boolean createDefaultInitializer,
			boolean initializationRequired,
			int minPeriods, 
			int maxPeriods) {
		super(samplesPerSeason, 
				createDefaultInitializer, 
				initializationRequired, 
				minPeriods, 
				maxPeriods);
	}
	
	public RobustHWSAdditive(boolean initBeforeUsable,
			int samplesPerSeason, int seasonsRequired) {
		super(initBeforeUsable, samplesPerSeason, seasonsRequired);
	}
	
	/**
	 * Updates level, trend and one seasonal term with a single observation. The observation is
	 * first replaced by the forecast plus its standardized error clipped to kappa. If the error or
	 * the standardized error is NaN or infinite, for instance when scaleEstimator is 0, the raw
	 * observation is used unchanged.
	 */
	@Override
	public void updateInitializedModel(double obs) {
        double levelPrevious = modelComponents.getLevel();
        double trendPrevious = modelComponents.getTrend();
        double levelCurrent = levelPrevious;
        double trendCurrent = trendPrevious;
        CircularBuffer seasonality = modelComponents.getSeasonality();
        double last_seasonality;

        double value, fcastBT1, err, error_std;
        
        value = obs;
        // The forecast is taken before totalSamples is advanced, so it refers to the step being
        // observed.
        fcastBT1 = forecastAhead(1);
        
        if(isValid(err = (obs - fcastBT1))) {
            if(isValid(error_std = (err/scaleEstimator))) {
                double p_func = 0.0;

                // Inside kappa the weight is scaleConstant * (1 - (1 - (e/kappa)^2)^3). For
                // example, kappa 2 and e 1 give (0.75)^3 = 0.421875, so the weight is 2.52 *
                // 0.578125 = 1.456875. Beyond kappa it stays at scaleConstant.
                if (Math.abs(error_std) <= kappa) {
                    p_func = (error_std / kappa);
                    p_func = p_func * p_func;
                    p_func = 1.0 - p_func;
                    p_func = p_func * p_func * p_func;

                    p_func = scaleConstant * (1.0 - p_func);
                } else {
                    p_func = scaleConstant;
                }

                double sigmaBTsq = (scaleEstimator * scaleEstimator);
                double err_std_sq = sigmaBTsq;

                double sigmaB_next = lambdaCoefficient * p_func * err_std_sq + (1.0 - lambdaCoefficient) * sigmaBTsq;

                // update error scale est
                double scaleEstimator_l = Math.sqrt(sigmaB_next);
                
                // A NaN square root keeps the previous scale.
                if (isValid(scaleEstimator_l)) {
                    scaleEstimator = scaleEstimator_l;
                }
                /* clip the standardized error to kappa and rebuild the value from it */
                if(isValid(error_std = (err/scaleEstimator))) {
                    // For example, kappa 2 and a standardized error of -3.5 become -2, so value =
                    // forecast - 2 * scaleEstimator.
                    double thresh = Math.abs(error_std) < kappa ? error_std : Math.signum(error_std) * kappa;
                    value = fcastBT1 + thresh * scaleEstimator;
                }
            }
        }
        
        // totalSamples is advanced first. The seasonal term is then read at totalSamples -
        // samplesPerSeason, one season earlier, and the new term is written at totalSamples.
        totalSamples++;
        
        // For an invalid value, the previous level and trend are written back unchanged and the
        // seasonal buffer is not touched.
        if(isValid(value)) {
            last_seasonality = seasonality.getValue(totalSamples - samplesPerSeason);
            levelCurrent = alphaLevel * (value - last_seasonality) + (1 - alphaLevel) * (levelPrevious + trendPrevious);
            trendCurrent = betaSlope * (levelCurrent - levelPrevious) + (1 - betaSlope) * trendPrevious;
            double seasonalityNext = gammaSeasonal * (value - levelCurrent) + (1 - gammaSeasonal) * last_seasonality;
            seasonality.setValue(totalSamples, seasonalityNext);
        }else{
            PMLogger.logger.severe("invalid data (NaN or Infinity) used for model update. skipping");
        }
        		
        modelComponents.setLevel(levelCurrent);
        modelComponents.setTrend(trendCurrent);
     }
	
	/**
	 * Computes and sets model parameters using given data.
	 *
	 * @param estimationPeriodLength length of period to be used in model initialization
	 * @param initializationData observed values to be used as basis for model parameters
	 * @param modelComponents to be updated using initialization data
	 * @return length of period used to estimate seasonal components of
	 *         model, or 0 if the model could not be initialized.
	 */
	@Override
	protected int computeModelParameters(int estimationPeriodLength,
			double[] initializationData, HWSModelComponents modelComponents) {

		// Returns 0 for null data, a period that is not positive, or fewer whole seasons than
		// seasonsRequired.
		if(initializationData == null) {
			PMLogger.logger.severe("no initialization samples provided. Model is not initialized.");
			return 0;
		}
		
		if(estimationPeriodLength <= 0) {
			PMLogger.logger.severe("number of periods per season should be >= 0");
			return 0;
		}

		// Integer division drops partial seasons. For example, 50 samples with period 12 give 4
		// seasons. The 2 extra samples are still used for trend, level and residuals, but not for
		// the seasonal terms.
		int numInitSeasons = initializationData.length
				/ estimationPeriodLength;

		if(numInitSeasons < seasonsRequired) {
			PMLogger.logger.severe("number of initialization seasons provided ("
						+ numInitSeasons
						+ ") is less that the minimum required ("
						+ seasonsRequired + ")");

			return 0;
		}
		
		/* 1. Calculate the initial trend
		 *    trendBeta = MEDIAN(m(k)) over all k
		 *    {@code m(k)   = MEDIAN(m(k,l)) for all l != k}
		 *    {@code m(k,l) = (y(k) - y(l)) / (k - l)}
		 */
		
		double trendBeta = 0.0;
		
		double[] array_mkl = new double[initializationData.length];
		
		// This is quadratic in the sample count, with one temporary array per k. k != l guarantees
		// that the divisor is never zero.
		for (int k = 0; k < initializationData.length; k++) {
			double[] array_ml = new double[initializationData.length - 1];
			int m0 = 0;
			for (int l = 0; l < initializationData.length; l++) {
				if(k != l) {
					array_ml[m0++] = (initializationData[k] - initializationData[l])
							/ (k - l);
				}
			}
			array_mkl[k] = StatUtils.percentile(array_ml, 50);
		}
	
		trendBeta = StatUtils.percentile(array_mkl, 50);
		
		/* 2. Detrend the data: y(dtr)(k) = y(k) - trendBeta * k
		 *    Initial level = MEDIAN(y(dtr)) - trendBeta, the fitted line one step before the data
		 */
		
		double initialLevelAlphaL = 0.0;
		
		double[] dtrended_yk = new double[initializationData.length];
		for (int k = 0; k < dtrended_yk.length; k++) {
			dtrended_yk[k] = initializationData[k] - trendBeta * k;
		}
		
		double detrendedMedian = StatUtils.percentile(dtrended_yk, 50);
		// initializeModel moves the level forward by the returned period, to the last sample of the
		// first season. For example, a detrended median of 10 and trend 0.5 give 9.5 here, and 15.5
		// at sample 11.
		initialLevelAlphaL = detrendedMedian - trendBeta;
			
		/* 3. Seasonal terms: for each position k within the season, the median
		 *    of the residuals y(k + nT) - (MEDIAN(y(dtr)) + trendBeta * (k + nT))
		 *    over all initialization seasons n
		 */
		CircularBuffer seasonalityBuffer = new CircularBuffer(estimationPeriodLength, 0);
			
		double[] array_bk = null;
			
		for (int k = 0; k < estimationPeriodLength; k++) {
				
			array_bk = new double[numInitSeasons];
				
			int idx = 0;
			for (int nt = 0; nt < numInitSeasons; nt++) {
				// yk_nt is below numInitSeasons * period, which is at most the data length, so the
				// index stays in bounds.
				int yk_nt = k + nt * estimationPeriodLength;
				array_bk[idx++] = initializationData[yk_nt] - (detrendedMedian + trendBeta * yk_nt);
					
			}
			double beta_median =  StatUtils.percentile(array_bk, 50);
			// Seasonal positions are written from 1 up to the period length, not from 0.
			seasonalityBuffer.setValue(k + 1, beta_median);
				
		}
			
		/* Normalize the seasonal terms so that they sum to zero */
			
		modelComponents.setLevel(initialLevelAlphaL);
		modelComponents.setTrend(trendBeta);
			
		seasonalityBuffer.normalizeSum();
		modelComponents.setSeasonality(seasonalityBuffer);
			
		/* 4. Initial scale estimate: median of the residuals
		 *    r(k) = y(k) - (MEDIAN(y(dtr)) + trendBeta * k), centred on their median
		 */
		
		double[] array_r = new double[initializationData.length];
		
		for (int k = 0; k < initializationData.length; k++) {
			array_r[k] = initializationData[k] - (detrendedMedian + trendBeta * k);
		} 
		
		double percentile_r = StatUtils.percentile(array_r, 50);
		
		for (int j = 0; j < array_r.length; j++) {
			array_r[j] = Math.abs(array_r[j] - percentile_r);
		}
		
		scaleEstimator = StatUtils.percentile(array_r, 50);
			
		return estimationPeriodLength;
	}

}
