package com.ibm.research.time_series.forecasting.models.eval;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.errors.ErrorMetricBuilder;
import com.ibm.research.time_series.forecasting.errors.ErrorMetricBuilder.ErrorMetric;
import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.RegularTimeseries;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;

import org.junit.jupiter.api.Test;

class EvaluationTest {

	@Test
	void evaluatorsScoreTheForecastsOfTheTestPart() throws Exception {
		// a line with a zig-zag: the fitted line misses each test point by about 0.5
		double[] values = new double[40];
		for (int i = 0; i < values.length; i++)
			values[i] = 10 + i + (i % 2 == 0 ? 0.5 : -0.5);
		RegularTimeseries series = new RegularTimeseries(TimeUnits.Seconds, 0, 10, values);
		double naiveScale = 0;
		for (int i = 1; i < values.length; i++)
			naiveScale += Math.abs(values[i] - values[i - 1]) / (values.length - 1);
		for (String id : new String[] { "MAE", "rmse", "MAPE", "MAPES", "MASE" }) {
			IModelEvaluator evaluator = ModelEvaluatorFactory.getModelEvaluator(id, new ForecastingModel(new RegularLinear()));
			assertTrue(evaluator.getIdentifier().equalsIgnoreCase(id));
			double error = evaluator.evaluateModel(series, 0.75, 2);
			// the training part ends at 290 s, so 2 steps ahead the forecasts are for 310..390 s
			long[] times = evaluator.getForecastedTimeseries().getTimeline().getTimeValues();
			assertArrayEquals(new long[] { 310, 320, 330, 340, 350, 360, 370, 380, 390 }, times);
			double[] forecasts = evaluator.getForecastedTimeseries().getValues();
			double abs = 0, sq = 0, pct = 0;
			double[] actual = new double[times.length];
			for (int i = 0; i < times.length; i++) {
				double residual = (actual[i] = values[(int) times[i] / 10]) - forecasts[i];
				abs += Math.abs(residual) / times.length;
				sq += residual * residual / times.length;
				pct += 100 * Math.abs(residual / actual[i]) / times.length;
			}
			double mean = 0, var = 0;
			for (double a : actual)
				mean += a / actual.length;
			for (double a : actual)
				var += (a - mean) * (a - mean) / (actual.length - 1);
			double expected = switch (id.toUpperCase()) {
			case "MAE" -> abs;
			case "RMSE" -> Math.sqrt(sq);
			case "MAPE" -> pct;
			case "MAPES" -> 100 * abs / Math.sqrt(var);
			default -> abs / naiveScale;
			};
			assertEquals(expected, error, 1e-9, id);
			assertEquals(0.5, abs, 0.25, id);
			assertEquals(times.length, evaluator.getResidualStats().getSampleCount());
			assertThrows(PMException.class, () -> evaluator.evaluateModel(series, 0.75, 0));
		}
		assertNull(ModelEvaluatorFactory.getModelEvaluator("MSPE", null));
	}

	@Test
	void onlineErrorMetricsAccumulate() {
		double[] expected = { 10, 20, 40 }, actual = { 12, 17, 40 };
		for (ErrorMetric metric : ErrorMetric.values()) {
			IOnlineErrorEstimator estimator = new ErrorMetricBuilder().setMetric(metric).build();
			for (int i = 0; i < expected.length; i++)
				estimator.update(expected[i], actual[i]);
			assertEquals(3, estimator.getSampleCount(), metric.name());
			double estimate = estimator.getErrorEstimate();
			double want = switch (metric) {
			case MAE -> 5.0 / 3;
			case MAPE -> (0.2 + 0.15) / 3;
			case MAPES -> 100 * (5.0 / 3) / 15.275252316519467;
			case MASE -> (5.0 / 3) / 15;
			case MSE -> 13.0 / 3;
			case NRMSE -> Math.sqrt(13.0 / 3) / 30;
			case RMSE -> Math.sqrt(13.0 / 3);
			case SMAPE -> (2.0 / 22 + 3.0 / 37) / 3;
			};
			assertEquals(want, estimate, 1e-12, metric.name());
			estimator.reset();
			assertEquals(0, estimator.getSampleCount());
		}
	}
}
