/*
 * Keeps only the observations in the requested range that a bound detector flags as anomalous
 * against a forecasting model. evaluate first lets a "forecasting_model" annotation replace the
 * model. When updateModel is set, it rebuilds that model from scratch by training it on the range.
 * It returns an empty result if the model is still not initialized, and otherwise tests each
 * observation against the model without changing it. clone deep-copies the model through Java
 * serialization but shares the detector instance.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AnomalyDetectionTransform extends UnaryTransform<Double, Double> {

	private IForecastingModel forecastingModel;
	private BoundForecastingDetector boundForecastingDetector;
	private boolean updateModel;

	AnomalyDetectionTransform(IForecastingModel forecastingModel, BoundForecastingDetector boundForecastingDetector) {
		this.forecastingModel = forecastingModel;
		this.boundForecastingDetector = boundForecastingDetector;
		this.updateModel = false;
	}

	AnomalyDetectionTransform(IForecastingModel forecastingModel, BoundForecastingDetector boundForecastingDetector,
			boolean updateModel) {
		this.forecastingModel = forecastingModel;
		this.boundForecastingDetector = boundForecastingDetector;
		this.updateModel = updateModel;
	}

	@Override
	public ObservationCollection<Double> evaluate(long from, long to, boolean fromInclusive) {
		// The annotated model overwrites the field for this and later evaluations, so the
		// retraining below changes whichever model the annotation supplied.
		this.forecastingModel = this.getAnnotationOrDefault("forecasting_model", forecastingModel);
		
		BoundTimeSeries<Double> ts = this.timeSeries.materialize(from, to, fromInclusive);

		if (updateModel) {
			// Resetting first means the model reflects only this range, not data seen in earlier
			// evaluations.
			forecastingModel.resetModel();
			for (final Observation<Double> current : ts) {
				// Observations at or before the last updated tick are skipped, which keeps updates
				// strictly increasing in time and drops duplicate ticks. A failed update is
				// printed and the loop continues with the next point.
				if (forecastingModel.getLastTimeUpdated() < current.getTimeTick()) {
					try {
						forecastingModel.updateModel(TimeUnits.Undefined, current.getTimeTick(),
								current.getValue().doubleValue());
					} catch (PMException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// With updateModel false, or with too little data to train on, the model may still be
		// uninitialized, and then no point can be judged.
		if (!forecastingModel.isInitialized()) {
			return Observations.empty();
		}

		final TSBuilder<Double> builder= Observations.newBuilder();
		for (final Observation<Double> current : ts) {
			if (boundForecastingDetector.isAnomaly(forecastingModel, current.getTimeTick(), current.getValue())) {
				builder.add(new Observation<Double>(current));
			}
		}
		return builder.result();
	}

	@Override
	public Object clone() {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(forecastingModel);

			final ByteArrayInputStream bain = new ByteArrayInputStream(baos.toByteArray());
			final ObjectInputStream ois = new ObjectInputStream(bain);
			IForecastingModel clonedModel = (IForecastingModel) ois.readObject();
			return new AnomalyDetectionTransform(clonedModel, this.boundForecastingDetector, this.updateModel);
		} catch (final IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when serializing or deserializing the model fails, so callers of clone can
		// receive null.
		return null;
	}


}
