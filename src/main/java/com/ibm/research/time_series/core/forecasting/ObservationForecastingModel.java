package com.ibm.research.time_series.core.forecasting;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Prediction;

import java.io.Serializable;

/**
 * A model that is trained on observations and predicts the ones that follow them.
 */
public interface ObservationForecastingModel<T> extends Serializable {
	void resetModel();

	boolean trainModel(ObservationCollection<T> observations);

	/** predicts the next numPredictions observations, with bounds at the given confidence */
	ObservationCollection<Prediction<T>> predict(int numPredictions, double confidence);
}
