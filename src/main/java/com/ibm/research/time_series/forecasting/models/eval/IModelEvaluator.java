package com.ibm.research.time_series.forecasting.models.eval;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.util.OnlineStats;

public interface IModelEvaluator {
	/**
	 * Short name such as "MAE" that ModelEvaluatorFactory matches, ignoring case.
	 */
	public String getIdentifier();

	public IForecastingModel getModel();

	public ITimeseries getForecastedTimeseries();
	
	/**
	 * Evaluates a model trained using {@link IForecastingModel} against a timeseries.
	 *
	 * @param timeseries the input timeseries for testing
	 * @param trainingSplitRatio ratio between the training set and the test set. The interval for training set is from the start time of the timeseries to start + (endtime - startime) * split ratio
	 * @param stepsAhead how many steps ahead to evaluate the model
	 * @return the error measure
	 * @throws PMException if the training or test subset cannot be retrieved, or stepsAhead is less than 1
	 */
	public double evaluateModel(ITimeseries timeseries, double trainingSplitRatio, int stepsAhead) throws PMException;

	/**
	 * Linear model fitted to the residuals of the most recent evaluation.
	 */
	public IForecastingModel getLinearResidualModel();

	/**
	 * Summary statistics of those same residuals.
	 */
	public OnlineStats getResidualStats();
}
