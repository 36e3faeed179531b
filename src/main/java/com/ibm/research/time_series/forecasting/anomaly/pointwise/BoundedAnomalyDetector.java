package com.ibm.research.time_series.forecasting.anomaly.pointwise;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;

/**
 * An extension of the {@link ModelUpdatingAnomalyDetector} which detects anomalies using a forecasted confidence
 * interval. Only points within the given interval will be considered non-anomalous.
 */
public class BoundedAnomalyDetector extends ModelUpdatingAnomalyDetector implements IPointwiseAnomalyDetector {

	private static final long serialVersionUID = -3640765224268980582L;

	/**
	 * @param model
	 *            The forecasting model used to perform the forecasts
	 * @param confidence
	 *            the confidence value
	 * @param updateAnomalies
	 *            whether or not to update with anomalies
	 */
	public BoundedAnomalyDetector(IForecastingModel model, double confidence, boolean updateAnomalies) {
		// A cap of 0 means consecutive anomalies are never capped.
		this(model, confidence, 0, updateAnomalies);
	}

	/**
	 * @param model
	 *            The forecasting model used to perform the forecasts
	 * @param confidence
	 *            the confidence value
	 * @param maxConsecutiveAnomalies
	 *            the maximum number of consecutive anomalies when the anomaly will be automatically ignored
	 * @param updateAnomalies
	 *            whether or not to update with anomalies
	 */
	public BoundedAnomalyDetector(IForecastingModel model, double confidence, int maxConsecutiveAnomalies,
			boolean updateAnomalies) {
		// The superclass holds the model and passes it to the bound detector on every check. The
		// superclass also decides whether each sample updates the model.
		super(model, new BoundForecastingDetector(confidence, maxConsecutiveAnomalies), updateAnomalies);
	}

}
