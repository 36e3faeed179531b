/*
 * Exercises ForecastingModel from end to end. An irregular series with a multiplicative season is
 * fed one point at a time through an interpolator and a log transform into an HWSAdditive
 * algorithm. The test then checks forecasts, bounds, tracked errors, time unit conversion,
 * serialization and reset. A second test gives a whole Timeseries to a timestamped regression, and
 * a third lets the model find its sampling interval from the data under two horizon settings.
 */
package com.ibm.research.time_series.forecasting.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.algorithms.linear.LinearRegression;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.timeseries.Timeseries;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineLinearInterpolator;
import com.ibm.research.time_series.forecasting.transformation.unary.LogTransform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class ForecastingModelTest {

	/** Positive, with a season of 120 s, and multiplicative, so a log makes it additive. */
	static double value(long time) {
		// The log of this is 1 + 0.001·t + 0.2·sin(2πt/120), a linear trend plus a 120 s season;
		// at 10 s spacing that season is 12 points, which matches the 12 passed to HWSAdditive.
		return Math.exp(1 + 0.001 * time + 0.2 * Math.sin(2 * Math.PI * time / 120));
	}

	@Test
	void regularizesTransformsAndForecastsAnIrregularSeries() throws Exception {
		ForecastingModel model = new ForecastingModel(new HWSAdditive(false, 12, 2), new OnlineLinearInterpolator(), new LogTransform());
		// every 10 s, but two points a few seconds late and one missing
		for (long t = 0; t <= 1200; t += 10) {
			// Points at 300 and 710 arrive at 303 and 713, and 500 is skipped, so the interpolator
			// has real gaps to fill.
			long at = t == 300 || t == 710 ? t + 3 : t;
			if (t != 500)
				model.updateModel(TimeUnits.Seconds, at, value(at));
		}
		// The last point, at 1200, is never shifted, so it sets the last update time.
		assertEquals(1200, model.getLastTimeUpdated());
		assertEquals(10, model.getAverageInterval());
		assertTrue(model.getModelIdentifier().matches("HWSAdditive.*:Log:OnlineLinearInterpolator"), model.getModelIdentifier());
		// forecasts are back in the data's scale, between the bounds
		for (long t = 1210; t <= 1300; t += 30) {
			double f = model.forecastAt(t);
			// The tolerance is 2% of the true value.
			assertEquals(value(t), f, 0.02 * value(t), "t=" + t);
			double[] b = model.boundsAt(t, 0.95);
			assertTrue(b[0] <= f && f <= b[1]);
		}
		// errors are tracked one interval ahead
		assertTrue(Double.isFinite(model.errorAt(1210)) && Double.isNaN(model.errorAt(1240)));
		// The range form includes its end: from 1210 to 1250 in steps of 20 gives 1210, 1230 and
		// 1250.
		assertArrayEquals(new double[] { model.forecastAt(1210), model.forecastAt(1230), model.forecastAt(1250) },
				model.forecastAt(1210, 1250, 20).getValues(), 1e-12);
		// A time that is not later than the last update (1200) is rejected.
		assertThrows(PMException.class, () -> model.updateModel(TimeUnits.Seconds, 1200, 1));
		// milliseconds are converted to the model's seconds
		model.updateModel(TimeUnits.MilliSeconds, 1_210_000, value(1210));
		assertEquals(1210, model.getLastTimeUpdated());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(model);
		}
		// Java serialization round trip; the copy must hold all the state needed to keep
		// forecasting.
		ForecastingModel copy = (ForecastingModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertArrayEquals(model.boundsAt(1260, 0.9), copy.boundsAt(1260, 0.9), 1e-12);
		// Both models get the same new point, so equal forecasts show that the state carried over
		// fully.
		copy.updateModel(TimeUnits.Seconds, 1220, value(1220));
		model.updateModel(TimeUnits.Seconds, 1220, value(1220));
		assertEquals(model.forecastAt(1260), copy.forecastAt(1260), 1e-12);
		model.resetModel();
		// After reset the model has no data, so forecasting throws.
		assertThrows(IllegalStateException.class, () -> model.forecastAt(1300));
	}

	@Test
	void timestampedAlgorithmsForecastAtAnyTime() throws Exception {
		ForecastingModel model = new ForecastingModel(new LinearRegression());
		model.updateModel(new Timeseries(TimeUnits.Seconds, new long[] { 0, 7, 20, 21, 40 }, new double[] { 1, 8, 21, 22, 41 }));
		// Every point lies on y = t + 1, so the forecast at 100 is exactly 101.
		assertEquals(101, model.forecastAt(100), 1e-9);
		assertEquals(40, model.getLastTimeUpdated());
	}

	@Test
	void aZeroIntervalIsDetectedFromTheData() throws Exception {
		for (long horizon : new long[] { 0, 20_000 }) {
			// An interval of 0 with TimeUnits.Undefined makes the model find the interval from the
			// data, tried with horizons of 0 and 20,000; the values are already logged, so no
			// transform is given.
			ForecastingModel model = new ForecastingModel(new HWSAdditive(false, 12, 2), null, null, 0, TimeUnits.Undefined, horizon);
			for (long t = 0; t <= 1200; t += 10)
				model.updateModel(TimeUnits.Seconds, t, Math.log(value(t)));
			assertEquals(10, model.getAverageInterval());
			// 1230/120 = 10.25 seasons, so the sine is 1 and the expected value is 1 + 1.23 + 0.2
			// = 2.43.
			assertEquals(Math.log(value(1230)), model.forecastAt(1230), 0.02);
		}
	}
}
