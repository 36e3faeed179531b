/*
 * Scores the residuals by their mean absolute value: residuals 2, -4 and 0 sum to 6 in absolute
 * terms, giving 2.
 */
package com.ibm.research.time_series.forecasting.models.eval;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

/**
 * <a href="http://en.wikipedia.org/wiki/Mean_absolute_error">Mean Absolute Error</a>
 * 
 *
 */
public class MAEModelEvaluator extends AbstractModelEvaluator implements IModelEvaluator {

	public static String ID = "MAE";
	public MAEModelEvaluator(IForecastingModel model) {
		super(model);
	}
	
	@Override
	protected double computeErrorMeasure(ITimeseries originalTimeseries, ITimeseries actualTimeseries, ITimeseries residualTimeseries) {
		// evaluateModel only calls this with at least one residual, so the divisor is never zero
		// on that path.
		double sum = 0;
		double [] residuals = residualTimeseries.getValues();
		for(int i = 0; i < residuals.length; i++)
			sum = sum + Math.abs(residuals[i]);
		
		return sum/residuals.length;
	}

	@Override
	public String getIdentifier() {
		return ID;
	}


}
