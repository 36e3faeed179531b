/*
 * Scores residuals by the square root of their mean square, which weights large misses more
 * heavily than MAE does: residuals 3 and -4 square to 9 and 16, with a mean of 12.5, giving about
 * 3.54.
 */
package com.ibm.research.time_series.forecasting.models.eval;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

/**
 * <a href="http://en.wikipedia.org/wiki/Root-mean-square_deviation">Root Mean Squared Error</a>
 * 
 *
 */
public class RMSEModelEvaluator extends AbstractModelEvaluator implements IModelEvaluator {

	public static String ID = "RMSE";
	public RMSEModelEvaluator(IForecastingModel model) {
		super(model);
	}
	
	@Override
	protected double computeErrorMeasure(ITimeseries originalTimeseries, ITimeseries actualTimeseries, ITimeseries residualTimeseries) {
		double sum = 0;
		double [] residuals = residualTimeseries.getValues();
		for(int i = 0; i < residuals.length; i++)
			sum = sum + Math.pow(residuals[i],2);
		
		return Math.sqrt(sum/residuals.length);
	}

	@Override
	public String getIdentifier() {
		return ID;
	}
}
