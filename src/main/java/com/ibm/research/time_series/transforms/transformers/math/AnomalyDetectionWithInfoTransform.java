/*
 * Reports each anomalous observation in the range as an Anomaly carrying the observed value, the
 * model's forecast and its confidence bounds at that tick. Testing and updating happen in one
 * pass. Each observation is first checked against the model as it stands, then fed into it when
 * updateModel is set, so later points are judged by a model that has seen earlier ones. The model
 * is never reset, so its state carries across evaluations. clone deep-copies the model through
 * serialization and builds a new detector from the same confidence.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.transforms.transformers.math.containers.Anomaly;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

class AnomalyDetectionWithInfoTransform extends UnaryTransform<Double, Anomaly> {

	private double confidence;
	private IForecastingModel forecastingModel;
	private BoundForecastingDetector boundForecastingDetector;
	private boolean updateModel;

	AnomalyDetectionWithInfoTransform(IForecastingModel forecastingModel, double confidence, boolean updateModel) {
		this.forecastingModel = forecastingModel;
		this.boundForecastingDetector = new BoundForecastingDetector(confidence);
		this.updateModel = updateModel;
		this.confidence = confidence;
	}

	@Override
	public ObservationCollection<Anomaly> evaluate(long from, long to, boolean fromInclusive) {
		final TSBuilder<Anomaly> builder= Observations.newBuilder();
		this.getTimeSeries().materialize(from, to, fromInclusive).forEach((current)-> {
			// The check comes before the update, so a point is never judged by a model that
			// already contains it. An uninitialized model flags nothing but can still be trained
			// by the update below.
			if (forecastingModel.isInitialized()
					&& boundForecastingDetector.isAnomaly(forecastingModel, current.getTimeTick(), current.getValue())) {
				Observation<Double> forecasted = new Observation<Double>(current.getTimeTick(),
						forecastingModel.forecastAt(current.getTimeTick()));
				
				// boundsAt gives a primitive array at the same confidence the detector uses, boxed
				// here into a list for the Anomaly container.
				List<Double> bounds = DoubleStream.of(forecastingModel.boundsAt(current.getTimeTick(), this.confidence)).boxed().collect(Collectors.toList()) ;
				builder.add(new Observation<Anomaly>(current.getTimeTick(),
						new Anomaly(current, forecasted, bounds)));
			}

			// Ticks at or before the model's last update are skipped, so duplicates or earlier
			// points are not trained on twice. Update failures are printed and the pass continues.
			if (forecastingModel.getLastTimeUpdated() < current.getTimeTick() && updateModel) {
				try {
					forecastingModel.updateModel(TimeUnits.Undefined, current.getTimeTick(), current.getValue());
				} catch (PMException e) {
					e.printStackTrace();
				}
			}
		});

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
			return new AnomalyDetectionWithInfoTransform(clonedModel, this.confidence, this.updateModel);
		} catch (final IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when serializing or deserializing the model fails, so clone can return
		// null.
		return null;
	}

}
