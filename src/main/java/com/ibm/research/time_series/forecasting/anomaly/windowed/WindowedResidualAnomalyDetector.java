package com.ibm.research.time_series.forecasting.anomaly.windowed;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.transformation.interpolate.IOnlineInterpolator;

/**
 * An detector capable of detecting anomalous windows of data using residuals after removing data predicted by a model.
 * 
 *
 */
public class WindowedResidualAnomalyDetector extends AbstractWindowedAnomalyDetector implements IWindowedAnomalyDetector {

	private static final long serialVersionUID = 329738543427955611L;
	private IForecastingModel model;
	private final IWindowedAnomalyDetector windowedDetector;

	/**
	 * @param regularInterval
	 *            the regular interval to scale the data
	 * @param windowLength
	 *            the window size for analysis
	 * @param interpolator
	 *            the interpolator to use in scaling the data
	 * @param model
	 *            the time series model to use in capturing anomalous windows. The model starts from the beginning of the input values
	 *            (residuals are ignored until the model is initialized.
	 * @param windowedDetector
	 *            the detector to use to determine whether an anomaly detector on a series of residuals is anomalous
	 */
	public WindowedResidualAnomalyDetector(long regularInterval, long windowLength, IOnlineInterpolator interpolator,
			IForecastingModel model, IWindowedAnomalyDetector windowedDetector) {
		super(regularInterval, windowLength, interpolator);
		this.model = model;
		this.windowedDetector = windowedDetector;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.research.time_series.forecasting.anomaly.IAnomalyDetector#resetDetector()
	 */
	@Override
	public void resetDetector() {
		// The model and the inner detector both restart, so residuals begin again only once the
		// model reinitializes.
		super.resetDetector();
		model.resetModel();
		this.windowedDetector.resetDetector();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.research.time_series.forecasting.anomaly.windowed.AbstractWindowedAnomalyDetector#isAnomalyRegularized(long, double)
	 */
	@Override
	protected boolean isAnomalyRegularized(long time, double value) throws PMException {
		boolean anomaly = false;
		// Until the model is initialized no residual is produced, and the inner detector sees
		// nothing.
		if (!model.isInitialized()) {
			anomaly = false;
		} else {
			final double forecastedValue = model.forecastAt(time);
			// The residual is forecast minus actual, so a value above the forecast gives a
			// negative residual.
			final double residual = forecastedValue - value;
			// The inner detector only ever receives residuals, at the same grid times.
			anomaly = windowedDetector.isAnomaly(time, residual);
		}
		// Every sample updates the model, anomalous or not. The update comes after the forecast so
		// the forecast never includes the current value.
		model.updateModel(model.getTimeUnits(), time, value);
		return anomaly;
	}
}
