/*
 * Scores a forecasting model by training it on the front part of a series and then walking forward
 * through the rest. At each step it forecasts a fixed number of points ahead before feeding in the
 * next observed point. The residuals (actual minus forecast) go to the subclass's
 * computeErrorMeasure, which turns them into a single error number. A run also leaves behind the
 * forecasted series, a linear model fitted to the residuals and summary statistics of them, all
 * readable through the getters until the next run replaces them.
 */
package com.ibm.research.time_series.forecasting.models.eval;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.timeseries.Timeseries;
import com.ibm.research.time_series.forecasting.util.OnlineStats;
import com.ibm.research.time_series.forecasting.util.PMLogger;

public abstract class AbstractModelEvaluator implements IModelEvaluator {

	/**
	 * The same model instance is reset and retrained on every evaluation, so its earlier state is
	 * lost.
	 */
	private IForecastingModel model;
	private ITimeseries forecastedTimeseries = null;
	private ForecastingModel residualModel;
	private OnlineStats residualStats;
	
	public AbstractModelEvaluator(IForecastingModel model) {
		this.model = model;
	}

	/**
	 * These three results stay null until evaluateModel completes, and each run overwrites them.
	 */
	@Override
	public ITimeseries getForecastedTimeseries() {
		return forecastedTimeseries;
	}

	@Override
	public IForecastingModel getLinearResidualModel(){
		return residualModel;
	}

	@Override
	public OnlineStats getResidualStats(){
		return residualStats;
	}

	@Override
	public IForecastingModel getModel(){
		return model;
	}
	
	@Override
	public double evaluateModel(ITimeseries timeseries, double trainingSplitRatio, int stepsAhead) throws PMException {
		
		// split the time series into a train and test set
		long startTime = timeseries.getStartTime();
		long endTime = timeseries.getEndTime();
		// Example: times 0 to 100 with a ratio of 0.8 train on points up to time 80. The test set
		// starts one past the last training point actually present.
		ITimeseries trainSet = timeseries.trim(startTime, (long)(startTime+((endTime-startTime)*trainingSplitRatio)));
		if(trainSet == null)
			throw new PMException("Error in retrieving subset of test data for training of the model");
		ITimeseries testSet = timeseries.trim(trainSet.getEndTime()+1, endTime);
		if(testSet == null)
			throw new PMException("Error in retrieving subset of test data for evaluation of the model");

		model.resetModel();
		model.updateModel(trainSet);
		return evaluateModel(model, testSet, timeseries, stepsAhead);
	}

	private double evaluateModel(IForecastingModel model, ITimeseries timeseriesToForecast, ITimeseries originalTimeseries, int stepAheads)
			throws PMException {
		if (stepAheads <= 0) {
			throw new PMException("steps ahead must be 1 or larger");
		}

		if (timeseriesToForecast == null) {
			throw new PMException("timeseries cannot be empty");
		}

		long[] timeValues = timeseriesToForecast.getTimeline().getTimeValues();

		// Each forecast needs a target stepAheads-1 points past its start, so 10 test points with
		// 3 steps ahead allow 8 forecasts.
		int numForecasts = timeValues.length - stepAheads + 1;
		if(numForecasts <= 0){
			PMLogger.logger.warning("Not enough data to make estimates. Returning Double.NaN");
			return Double.NaN;
		}
		double[] rawValues = timeseriesToForecast.getValues();

		double[] tempActualValues = new double[numForecasts];
		double[] tempForecastValues = new double[numForecasts];
		double[] tempResiduals = new double[numForecasts];
		long[] forecastTimes = new long[numForecasts];
		TimeUnits timeUnits = timeseriesToForecast.getTimeUnits();
		for (int i = 0; i < numForecasts; i++) {
			int nextValueIndex = i + stepAheads - 1;

			forecastTimes[i] = timeValues[nextValueIndex];
			tempActualValues[i] = rawValues[nextValueIndex];

			// Before this forecast the model has consumed test points 0..i-1, so the target at
			// index i+stepAheads-1 lies stepAheads points past the last one it saw. With 1 step
			// ahead, it forecasts point i just before learning it.
			tempForecastValues[i] = this.model.forecastAt(forecastTimes[i]);
			tempResiduals[i] = tempActualValues[i] - tempForecastValues[i];
			
			this.model.updateModel(new Timeseries(timeUnits, timeValues[i], rawValues[i]));
		}
		
		forecastedTimeseries = new Timeseries(timeUnits, forecastTimes, tempForecastValues);
		ITimeseries actualTimeseries = new Timeseries(timeUnits, forecastTimes, tempActualValues);
		ITimeseries residualTimeseries = new Timeseries(timeUnits, forecastTimes, tempResiduals);
		
		residualModel = new ForecastingModel(new RegularLinear());
		residualModel.updateModel(residualTimeseries);
		
		residualStats = new OnlineStats();
		residualStats.addSamples(residualTimeseries.getValues());

		return computeErrorMeasure(originalTimeseries, actualTimeseries, residualTimeseries);
	}

	protected abstract double computeErrorMeasure(ITimeseries originalTimeseries, ITimeseries actualTimeseries,
			ITimeseries residualTimeseries);


}
