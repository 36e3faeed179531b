package com.ibm.research.time_series.forecasting.anomaly;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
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

	static List<Long> detect(IAnomalyDetector detector, long end, long spikeFrom, long spikeTo, double spike) throws Exception {
		List<Long> hits = new ArrayList<>();
		for (long t = 0; t <= end; t += 10)
			if (detector.isAnomaly(t, value(t) + (t >= spikeFrom && t <= spikeTo ? spike : 0)))
				hits.add(t);
		return hits;
	}

	@Test
	void pointwiseDetectorsFlagValuesOutsideTheBounds() throws Exception {
		IAnomalyDetector bounded = new BoundedAnomalyDetector(new ForecastingModel(new HWSAdditive(false, 12, 2)), 0.99, false);
		assertEquals(List.of(1500L), detect(bounded, 2000, 1500, 1500, 10));
		// a run of anomalies is cut after the given number; NaN is always anomalous
		IAnomalyDetector capped = new BoundedAnomalyDetector(new ForecastingModel(new HWSAdditive(false, 12, 2)), 0.99, 2, true);
		assertEquals(List.of(1500L, 1510L, 1530L, 1540L, 1560L), detect(capped, 2000, 1500, 1560, 10));
		assertTrue(new BoundForecastingDetector(0.9).isAnomaly(null, 0, Double.NaN));
	}

	@Test
	void interpolatingModelReportsAndReplacesAnomalies() throws Exception {
		AnomalyInterpolatingModel model = new AnomalyInterpolatingModel(new HWSAdditive(false, 12, 2), new OnlineLinearInterpolator(),
				new BoundForecastingDetector(0.99));
		List<String> heard = new ArrayList<>();
		IAnomalyListener listener = (m, time, v) -> heard.add(time + "=" + Math.round(v));
		model.addAnomalyListener(listener);
		for (long t = 0; t <= 1500; t += 10)
			model.updateModel(TimeUnits.Seconds, t, value(t) + (t == 1200 ? 10 : 0));
		assertEquals(List.of("1200=" + Math.round(value(1200) + 10)), heard);
		// the spike was replaced by an interpolated value, so the forecast stays on the season
		assertEquals(value(1510), model.forecastAt(1510), 0.3);
		model.removeAnomalyListener(listener);
		model.updateModel(TimeUnits.Seconds, 1510, 100);
		assertEquals(1, heard.size());
	}

	@Test
	void windowedDetectorsFlagWindowsUnlikeTheHistory() throws Exception {
		// windows of 6 samples; a 3-sample bump is anomalous while it is inside the latest window
		List<Long> expected = new ArrayList<>();
		for (long t = 2000; t <= 2070; t += 10)
			expected.add(t);
		WindowedKNNAnomalyDetector knn = new WindowedKNNAnomalyDetector(0.99, 2, 5, 10, 60, 600, null);
		assertEquals(expected, detect(knn, 3000, 2000, 2020, 8));
		assertArrayEquals(new long[] { 2950, 2960, 2970, 2980, 2990, 3000 }, knn.getLastWindow().getTimeline().getTimeValues());
		assertEquals(value(3000), knn.getLastWindow().getValues()[5], 1e-12);
		WindowedResidualAnomalyDetector residual = new WindowedResidualAnomalyDetector(10, 60, null,
				new ForecastingModel(new HWSAdditive(false, 12, 2)), new WindowedKNNAnomalyDetector(0.99, 2, 5, 10, 60, 600, null));
		assertEquals(expected, detect(residual, 3000, 2000, 2020, 8));
		assertThrows(IllegalStateException.class, () -> knn.isAnomaly(3005, 1));
		assertThrows(IllegalArgumentException.class, () -> new WindowedKNNAnomalyDetector(0.9, 2, 5, 10, 65, 600, null));
	}
}
