/*
 * Checks each evaluator from ModelEvaluatorFactory against errors computed by hand on a zig-zag
 * series. It also checks every ErrorMetric from ErrorMetricBuilder against hand-worked values on
 * three points, including that reset clears the sample count.
 */
package com.ibm.research.time_series.forecasting.models.eval;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
		// a zig-zag line sampled every 10 s: the fitted line misses each point by about 0.5
		double[] y = new double[40];
		for (int i = 0; i < y.length; i++)
			y[i] = 10 + i + (i % 2 == 0 ? 0.5 : -0.5);
		RegularTimeseries series = new RegularTimeseries(TimeUnits.Seconds, 0, 10, y);
		for (String id : new String[] { "MAE", "rmse", "MAPE", "MAPES", "MASE" }) {
			IModelEvaluator evaluator = ModelEvaluatorFactory.getModelEvaluator(id, new ForecastingModel(new RegularLinear()));
			// 40 points at 10 s cover 0..390 s; 0.75 is the training fraction and 2 is the number
			// of steps ahead.
			double error = evaluator.evaluateModel(series, 0.75, 2);
			// training ends at 290 s, so 2 steps ahead the forecasts are for 310..390 s
			long[] times = evaluator.getForecastedTimeseries().getTimeline().getTimeValues();
			assertArrayEquals(new long[] { 310, 320, 330, 340, 350, 360, 370, 380, 390 }, times);
			double[] f = evaluator.getForecastedTimeseries().getValues();
			double abs = 0, sq = 0, pct = 0, mean = 0, var = 0;
			for (int i = 0; i < 9; i++) {
				// The forecast for 310 s lines up with y[31], because point i is at 10·i seconds.
				double a = y[31 + i], r = a - f[i];
				abs += Math.abs(r) / 9;
				sq += r * r / 9;
				pct += 100 * Math.abs(r / a) / 9;
				mean += a / 9;
			}
			for (int i = 0; i < 9; i++)
				var += Math.pow(y[31 + i] - mean, 2) / 8;
			// the naive one-step change over the whole series alternates 0 and 2
			double naive = 38.0 / 39;
			// The lowercase "rmse" passed in comes back as "RMSE", so the switch keys on the
			// canonical identifier.
			double expected = switch (evaluator.getIdentifier()) {
			case "MAE" -> abs;
			case "RMSE" -> Math.sqrt(sq);
			case "MAPE" -> pct;
			case "MAPES" -> 100 * abs / Math.sqrt(var);
			// The default case covers MASE: MAE scaled by the naive change.
			default -> abs / naive;
			};
			assertEquals(expected, error, 1e-9, id);
			assertEquals(0.5, abs, 0.25);
		}
		// An unknown identifier gives null rather than an exception.
		assertNull(ModelEvaluatorFactory.getModelEvaluator("MSPE", null));
	}

	@Test
	void onlineErrorMetricsAccumulate() {
		// The errors are 2, 3 and 0, so their absolute sum is 5 and their squared sum is 13.
		double[] expected = { 10, 20, 40 }, actual = { 12, 17, 40 };
		for (ErrorMetric metric : ErrorMetric.values()) {
			IOnlineErrorEstimator estimator = new ErrorMetricBuilder().setMetric(metric).build();
			for (int i = 0; i < 3; i++)
				estimator.update(expected[i], actual[i]);
			double want = switch (metric) {
			case MAE -> 5.0 / 3;
			// Relative to the expected value and not in percent: 2/10 and 3/20.
			case MAPE -> (0.2 + 0.15) / 3;
			// 700/3 is the sample variance of 10, 20 and 40: the squared deviations from 70/3 add
			// up to 4200/9, divided by 2.
			case MAPES -> 100 * (5.0 / 3) / Math.sqrt(700.0 / 3);
			// 15 is the mean absolute step of the expected values: (10 + 20)/2.
			case MASE -> (5.0 / 3) / 15;
			case MSE -> 13.0 / 3;
			// 30 is the range of the expected values, 40 − 10.
			case NRMSE -> Math.sqrt(13.0 / 3) / 30;
			case RMSE -> Math.sqrt(13.0 / 3);
			// Each absolute error is divided by expected plus actual: 2/22 and 3/37.
			case SMAPE -> (2.0 / 22 + 3.0 / 37) / 3;
			};
			assertEquals(want, estimator.getErrorEstimate(), 1e-12, metric.name());
			assertEquals(3, estimator.getSampleCount());
			estimator.reset();
			assertEquals(0, estimator.getSampleCount());
		}
	}
}
