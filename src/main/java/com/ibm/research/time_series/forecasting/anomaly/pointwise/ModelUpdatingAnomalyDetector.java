/*
 * Pairs a forecasting model with a per-sample decision rule. Each sample is judged against the
 * model before the model sees it, so it is never compared with a forecast that has already learned
 * it. Afterwards the sample is fed to the model, unless it was flagged and anomalies are excluded.
 * Reset clears both the model and the rule, and equality looks only at those two.
 */
package com.ibm.research.time_series.forecasting.anomaly.pointwise;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;

public class ModelUpdatingAnomalyDetector implements IPointwiseAnomalyDetector {

	private static final long serialVersionUID = -906902615008859923L;
	protected final IForecastingModel model;
	protected final IForecastingAnomalyDetector detector;

	/**
	 * When false, flagged samples are kept out of the model, so outliers do not shift later
	 * forecasts and bounds.
	 */
	private final boolean updateAnomalies;

	public ModelUpdatingAnomalyDetector(IForecastingModel model, IForecastingAnomalyDetector detector, boolean updateAnomalies) {
		super();
		this.model = model;
		this.detector = detector;
		this.updateAnomalies = updateAnomalies;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.research.time_series.forecasting.anomaly.pointwise.IPointwiseAnomalyDetector#isAnomaly(long, double)
	 */
	@Override
	public boolean isAnomaly(long time, double value) throws PMException {
		final boolean anomaly = detector.isAnomaly(model, time, value);
		if (!anomaly || updateAnomalies) {
			// The model is updated in its own time units; this runs after the decision, as the
			// overview requires.
			model.updateModel(model.getTimeUnits(), time, value);
		}
		return anomaly;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.research.time_series.forecasting.anomaly.pointwise.IPointwiseAnomalyDetector#resetDetector()
	 */
	@Override
	public void resetDetector() {
		model.resetModel();
		detector.resetDetector();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// updateAnomalies is ignored here and in equals, so two wrappers that differ only in that
		// flag are equal.
		result = prime * result + (detector == null ? 0 : detector.hashCode());
		result = prime * result + (model == null ? 0 : model.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ModelUpdatingAnomalyDetector)) {
			return false;
		}
		ModelUpdatingAnomalyDetector other = (ModelUpdatingAnomalyDetector) obj;
		if (detector == null) {
			if (other.detector != null) {
				return false;
			}
		} else if (!detector.equals(other.detector)) {
			return false;
		}
		if (model == null) {
			if (other.model != null) {
				return false;
			}
		} else if (!model.equals(other.model)) {
			return false;
		}
		return true;
	}
}
