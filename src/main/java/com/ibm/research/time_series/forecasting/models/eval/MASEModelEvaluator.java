/*
 * Divides the mean absolute residual by qt, the mean absolute step-to-step change across the whole
 * original series, training part included. A score of 1 therefore means the forecast errors match
 * the series' average one-step change.
 */
package com.ibm.research.time_series.forecasting.models.eval;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.util.PMLogger;

/**
 * <a href="http://en.wikipedia.org/wiki/Mean_absolute_scaled_error">Mean Absolute Scaled Error</a>
 * 
 *
 */
public class MASEModelEvaluator extends AbstractModelEvaluator implements IModelEvaluator {
	
	public static String ID = "MASE";

	public MASEModelEvaluator(IForecastingModel model) {
		super(model);
	}
	
	@Override
	protected double computeErrorMeasure(ITimeseries originalTimeseries, ITimeseries actualTimeseries, ITimeseries residualTimeseries) {
		if(actualTimeseries == null || residualTimeseries == null)
			return Double.NaN;
		
		double sum=0;
		
		// scale
		double [] actual = originalTimeseries.getValues();
		// A single value has no step to scale by, so NaN is returned; a constant series reaches
		// the zero check on qt below and also yields NaN.
		if(actual.length <= 1)
			return Double.NaN;
		
		double preVal = actual[0];
		for(int i=1; i < actual.length; i++){
			sum = sum + Math.abs(actual[i]-preVal);
			preVal = actual[i];
		}
		
		// Example: original values 1, 3, 2 change by 2 and 1, so qt is 1.5; residuals 0.3 and -0.6
		// have a mean absolute value of 0.45, which scores 0.45 / 1.5 = 0.3.
		double qt = sum / (actual.length-1);
		if(qt == 0){
			PMLogger.logger.info("cannot calculate MASE. scaling factor for errors is 0");
			return Double.NaN;
		}
			
		// compute
		sum = 0;
		double [] residuals = residualTimeseries.getValues();
		for(int i = 0; i < residuals.length; i++)
			sum = sum + Math.abs(residuals[i]);
		
		return sum/qt/residuals.length;
	}

	@Override
	public String getIdentifier() {
		return ID;
	}


}
