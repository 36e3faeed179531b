package com.ibm.research.time_series.forecasting.anomaly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundForecastingDetector;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundedAnomalyDetector;
import com.ibm.research.time_series.forecasting.anomaly.windowed.WindowedKNNAnomalyDetector;
import com.ibm.research.time_series.forecasting.anomaly.windowed.WindowedResidualAnomalyDetector;
import com.ibm.research.time_series.forecasting.models.AnomalyInterpolatingModel;
import com.ibm.research.time_series.forecasting.models.AnomalyInterpolatingModel.IAnomalyListener;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineLinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnomalyDetectionTest {

	/** A season of 120 s sampled every 10 s, with a little irregular wiggle. */
	static double value(long t) {
		return 20 + 3 * Math.sin(2 * Math.PI * t / 120) + 0.2 * Math.sin(t * 0.37);
	}

	/** The times flagged when a spike is added from spikeFrom to spikeTo. */
	static String detect(IAnomalyDetector detector, long end, long spikeFrom, long spikeTo, double spike) throws Exception {
		List<Long> hits = new ArrayList<>();
		for (long t = 0; t <= end; t += 10)
			if (detector.isAnomaly(t, value(t) + (t >= spikeFrom && t <= spikeTo ? spike : 0)))
				hits.add(t);
		return hits.toString();
	}

	static ForecastingModel model() {
		return new ForecastingModel(new HWSAdditive(false, 12, 2));
	}

	@Test
	void pointwiseDetectorsFlagValuesOutsideTheBounds() throws Exception {
		assertEquals("[1500]", detect(new BoundedAnomalyDetector(model(), 0.99, false), 2000, 1500, 1500, 10));
		// a run of anomalies is cut after 2
		assertEquals("[1500, 1510, 1530, 1540, 1560]", detect(new BoundedAnomalyDetector(model(), 0.99, 2, true), 2000, 1500, 1560, 10));
		assertTrue(new BoundForecastingDetector(0.9).isAnomaly(null, 0, Double.NaN));
	}

	@Test
	void interpolatingModelReportsAndReplacesAnomalies() throws Exception {
		AnomalyInterpolatingModel model = new AnomalyInterpolatingModel(new HWSAdditive(false, 12, 2), new OnlineLinearInterpolator(),
				new BoundForecastingDetector(0.99));
		List<Long> heard = new ArrayList<>();
		IAnomalyListener listener = (m, time, v) -> heard.add(time);
		model.addAnomalyListener(listener);
		for (long t = 0; t <= 1500; t += 10)
			model.updateModel(TimeUnits.Seconds, t, value(t) + (t == 1200 ? 10 : 0));
		assertEquals(List.of(1200L), heard);
		// the spike was replaced by an interpolated value, so the forecast stays on the season
		assertEquals(value(1510), model.forecastAt(1510), 0.3);
		model.removeAnomalyListener(listener);
		model.updateModel(TimeUnits.Seconds, 1510, 100);
		assertEquals(1, heard.size());
	}

	@Test
	void windowedDetectorsFlagWindowsUnlikeTheHistory() throws Exception {
		// windows of 6 samples: a 3-sample bump is anomalous from its start while it is in the latest window
		String expected = "[2000, 2010, 2020, 2030, 2040, 2050, 2060, 2070]";
		WindowedKNNAnomalyDetector knn = new WindowedKNNAnomalyDetector(0.99, 2, 5, 10, 60, 600, null);
		assertEquals(expected, detect(knn, 3000, 2000, 2020, 8));
		assertEquals(2950, knn.getLastWindow().getStartTime());
		assertEquals(value(3000), knn.getLastWindow().getValues()[5], 1e-12);
		WindowedResidualAnomalyDetector residual = new WindowedResidualAnomalyDetector(10, 60, null, model(),
				new WindowedKNNAnomalyDetector(0.99, 2, 5, 10, 60, 600, null));
		assertEquals(expected, detect(residual, 3000, 2000, 2020, 8));
		assertThrows(IllegalStateException.class, () -> knn.isAnomaly(3005, 1));
		// after a reset the same series can be replayed from its start
		knn.resetDetector();
		assertEquals(expected, detect(knn, 3000, 2000, 2020, 8));
		residual.resetDetector();
		assertEquals(expected, detect(residual, 3000, 2000, 2020, 8));
		// a flat series gives distances with no spread, which is no anomaly
		WindowedKNNAnomalyDetector flat = new WindowedKNNAnomalyDetector(0.99, 2, 5, 10, 60, 600, null);
		for (long t = 0; t <= 1000; t += 10)
			assertFalse(flat.isAnomaly(t, 5));
	}
}
