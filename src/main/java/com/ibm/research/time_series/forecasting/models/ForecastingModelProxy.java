/*
 * Wraps another IForecastingModel and forwards every interface call to it unchanged, including
 * both the forecastAt and updateModel overloads, returning its results and letting its exceptions
 * pass through. The wrapper keeps no state of its own beyond the wrapped model. All model state
 * therefore lives in that model and is shared with it: updating or resetting through the proxy
 * changes the same instance that any other holder of it sees.
 */
package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

/**
 * 
 * Replaces an IForecastingModel in a transparent way. 
 * Every call is delegated to the proxied model.
 *
 */
public class ForecastingModelProxy implements IForecastingModel {
	private static final long serialVersionUID = -1509667106124783849L;
	/**
	 * Protected so subclasses can override selected calls and still reach the wrapped model;
	 * final, so the target cannot change after construction.
	 */
	protected final IForecastingModel proxiedModel;
	
	/**
	 * Package-private, so only code in this package can create a proxy. A null model is stored as
	 * given, and any later call then throws NullPointerException.
	 */
	ForecastingModelProxy(IForecastingModel proxiedModel) {
		this.proxiedModel = proxiedModel;
	}
	
	@Override
	public String getModelIdentifier() {
		return proxiedModel.getModelIdentifier();
	}

	@Override
	public IForecastingAlgorithm getAlgorithm() {
		return proxiedModel.getAlgorithm();
	}

	@Override
	public TimeUnits getTimeUnits() {
		return proxiedModel.getTimeUnits();
	}

	@Override
	public double forecastAt(long time) {
		return proxiedModel.forecastAt(time);
	}

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.forecasting.models.IForecastingModel#errorAt(long)
	 */
	@Override
	public double errorAt(long time) {
		return proxiedModel.errorAt(time);
	}

	@Override
	public IForecast forecastAt(long start, long end, long step) {
		return proxiedModel.forecastAt(start, end, step);
	}

	@Override
	public void updateModel(ITimeseries timeseries) throws PMException {
		proxiedModel.updateModel(timeseries);
		
	}

	@Override
	public long getInitialTimeUpdated() {
		return proxiedModel.getInitialTimeUpdated();
	}

	@Override
	public long getLastTimeUpdated() {
		return proxiedModel.getLastTimeUpdated();
	}

	@Override
	public long getAverageInterval() {
		return proxiedModel.getAverageInterval();
	}


	@Override
	public void resetModel() {

		proxiedModel.resetModel();
	}

	@Override
	public boolean isInitialized() {
		return proxiedModel.isInitialized();
	}

	@Override
	public void updateModel(TimeUnits timeUnits, long epochTime, double value)
			throws PMException {
		proxiedModel.updateModel(timeUnits, epochTime, value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.forecasting.models.IForecastingModel#boundsAt(long, double)
	 */
	@Override
	public double[] boundsAt(long time, double confidence) {
		return proxiedModel.boundsAt(time, confidence);

	}

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.forecasting.models.IForecastingModel#setMinimumErrorHorizonLength(long)
	 */
	@Override
	public boolean setMinimumErrorHorizonLength(long timeLength) {
		return proxiedModel.setMinimumErrorHorizonLength(timeLength);

	}

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.forecasting.models.IForecastingModel#getErrorHorizonLength()
	 */
	@Override
	public long getErrorHorizonLength() {
		return proxiedModel.getErrorHorizonLength();

	}
}
