/*
 * Takes the mean absolute error from its parent and expresses it as a percentage of the standard
 * deviation of the actual test values, as computed by MathUtil.stddev with its flag set to true. A
 * mean absolute error of 2 against a deviation of 8 gives 25.
 */
package com.ibm.research.time_series.forecasting.models.eval;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.util.MathUtil;

/**
 * Mean absolute error as a percentage of the standard deviation of the actual values.
 * 
 *
 */
public class MAPESModelEvaluator extends MAEModelEvaluator implements IModelEvaluator {
	
	public static String ID = "MAPES";

	public MAPESModelEvaluator(IForecastingModel model) {
		super(model);
	}
	
	@Override
	protected double computeErrorMeasure(ITimeseries originalTimeseries, ITimeseries actualTimeseries, ITimeseries residualTimeseries) {
		 return super.computeErrorMeasure(originalTimeseries, actualTimeseries, residualTimeseries)*100/MathUtil.stddev(actualTimeseries.getValues(), true);
	}

	@Override
	public String getIdentifier() {
		return ID;
	}


}
