package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import java.io.Serializable;

/**
 * The Interface IForecastingModel represents a model implemented by an algorithm that is learned over the
 *  contents of a timeseries and whose purpose is to predict values based on a time value.  
 *  
 *  Usage involves creating a model, updating the model with a set of timeseries values, and predicting a value at some time or a range of times.  
 */
public interface IForecastingModel extends Serializable {

	/**
	 * Returns an identifier for this model.
	 * @return A String value representing the serializable model identifier
	 */
	public String getModelIdentifier();

	
	
	/**
	 * Returns the IForecastingAlgorithm in use by this IForecastingModel
	 * @return An instance of IForecastingAlgorithm
	 */
	public IForecastingAlgorithm getAlgorithm();
	
	/**
	 * Returns the TimeUnits representing the units in use by this IForecastingModel.
	 * @return A TimeUnits specifying the units in use by the IForecastingModel
	 */
	public TimeUnits getTimeUnits();
	
	/**
	 * Given an epoch time in milliseconds, return a prediction at that time by the internal state of the IForecastingModel
	 * @param epochTime The epoch time in milliseconds
	 * @return The predicted value at that timepoint
	 */
	public double forecastAt(long epochTime);
	
	/**
	 * Compute and return the current forecast error at epoch time
	 * @param epochTime the epoch time in milliseconds
	 * @return The current error between the observed values and the prediction at that time
	 */
	public double errorAt(long epochTime);
	
	/**
	 * Compute and return a forecasting over a range of time given a start, end, and step specification
	 * @param startEpochTime The start epoch time in milliseconds
	 * @param endEpochTime The end epoch time in milliseconds
	 * @param stepMillis The step to increment the forecast by in milliseconds
	 * @return A ITimeseries instance representing the forecast
	 */
	public IForecast forecastAt(long startEpochTime, long endEpochTime, long stepMillis);
	
	/**
	 * Create or update the model given a timeseries.  The model at the time of return may be used to make forecasts, etc
	 * @param timeseries An existing ITimeseries instance representing the timeseries to be forecasted
	 * @throws PMException Thrown if the model cannot be updated for some reason.
	 */
	public void updateModel(ITimeseries timeseries) throws PMException;
	
	/**
	 * Return the initial epoch time of the data that the model has consumed 
	 * @return initial epoch time of the data
	 */
	public long getInitialTimeUpdated();
	
	/**
	 * Return the latest epoch time of the data that the model has consumed 
	 * @return latest epoch time of the data
	 */
	public long getLastTimeUpdated();

	/**
	 * Return the average interval between two contiguous timepoints in the data set
	 * @return Average interval between contiguous timepoints in the data set that the model has consumed
	 */
	public long getAverageInterval();

	/**
	 * Reset the internal state of the model
	 */
	public void resetModel();
	
	/**
	 * Return true if the model is initialized
	 * @return true if the model is initialized
	 */
	public boolean isInitialized();
	
	/**
	 * Update the model with a single data value to update internal state of the model
	 * @param timeUnits The timeunits
	 * @param epochTime A timepoint in epoch time units
	 * @param value A data value at that time point
	 */
	public void updateModel(TimeUnits timeUnits, long epochTime, double value) throws PMException;
	
	
	
	
	/**
	 * Return a double[2] array representing the bounds around a confidence value given a time point
	 * @param epochTime A time value in epoch units
	 * @param confidence A confidence value
	 * @return A double[] representing the bounds around a confidence value
	 */
	public double[] boundsAt(long epochTime, double confidence);
	

	/**
	 * Set a minimum length of time in epoch millis that must pass before error values are non-zero
	 * @param horizon length of the horizon
	 */
	public boolean setMinimumErrorHorizonLength(long horizon);

	/**
	 * Retrieve the current minimum horizon length
	 * @return Length of the minimum horizon
	 */
	public long getErrorHorizonLength();

	

}
