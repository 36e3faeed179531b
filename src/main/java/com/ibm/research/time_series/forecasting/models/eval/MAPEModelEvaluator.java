/*
 * Scores residuals as the mean of |residual / actual|, expressed as a percentage: an actual of 10
 * with a residual of -2 contributes 20, and the mean of these contributions is returned.
 */
package com.ibm.research.time_series.forecasting.models.eval;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

/**
 * <a href="http://en.wikipedia.org/wiki/Mean_absolute_percentage_error">Mean Absolute Percentage Error</a>
 * 
 *
 */
public class MAPEModelEvaluator extends AbstractModelEvaluator implements IModelEvaluator {
	
	public static String ID = "MAPE";

	public MAPEModelEvaluator(IForecastingModel model) {
		super(model);
	}
	
	@Override
	protected double computeErrorMeasure(ITimeseries originalTimeseries, ITimeseries actualTimeseries, ITimeseries residualTimeseries) {
		double sum = 0;
		double [] residuals = residualTimeseries.getValues();
		double [] actual = actualTimeseries.getValues();
		long count = 0;
		for(int i = 0; i < residuals.length; i++){
			// Points whose actual value is zero are skipped and left out of the count; if every
			// actual value is zero, the result is NaN.
			if(actual[i] != 0d){
				sum = sum + Math.abs(residuals[i]/actual[i]);
				count++;
			}
		}
		if(count != 0)
			return sum*100/count;
		return Double.NaN;
	}

	@Override
	public String getIdentifier() {
		return ID;
	}


}
