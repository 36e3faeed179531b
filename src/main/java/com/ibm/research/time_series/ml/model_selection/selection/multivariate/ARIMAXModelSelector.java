/*
 * Trains an ARIMAX algorithm once, at construction, on rows whose first value is the dependent
 * series and whose remaining values are regressors. The rows are split 80/20: the algorithm is
 * fitted on the first part and scored by forecasting each test row from that row's own regressors.
 * The fitted algorithm, its accuracy metrics and a block of regressor rows for the forecast
 * horizon are kept in fields, which findBest hands to an ARIMAXForecastingModelContainer. If
 * fitting fails or throws, the model field stays null and modelExists reports false.
 */
package com.ibm.research.time_series.ml.model_selection.selection.multivariate;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.forecasting.algorithms.IRegularAlgorithmX;
import com.ibm.research.time_series.forecasting.algorithms.arimax.ARIMAXAlgorithm;
import com.ibm.research.time_series.ml.model_selection.containers.AccuracyMetrics;
import com.ibm.research.time_series.ml.model_selection.containers.ModelOptions;
import com.ibm.research.time_series.ml.model_selection.containers.multivariate.ARIMAXForecastingModelContainer;
import com.ibm.research.time_series.ml.model_selection.selection.ModelSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ARIMAXModelSelector implements ModelSelector<IRegularAlgorithmX> {
    private AccuracyMetrics metrics;
    private ARIMAXAlgorithm model;
    private ModelOptions options;
    private double[][] futureRegressors;

    public ARIMAXModelSelector(TimeSeries<List<Double>> dataset, ModelOptions opts) {
        model = null;
        metrics = null;
        options = opts;

        train(dataset);
    }

    private void train(TimeSeries<List<Double>> dataset) {
        ARIMAXAlgorithm algo = new ARIMAXAlgorithm();

        List<Observation<List<Double>>> data = dataset.materialize().toList();

        // The cast truncates, so 120 rows split into 96 training and 24 test rows, and 9 rows
        // split into 7 and 2.
        int trainIdx = (int)(data.size() * 0.8);
        ObservationCollection<List<Double>> train = new MutableObservationCollection<>(data.subList(0, trainIdx), false, null);
        ObservationCollection<List<Double>> test = new MutableObservationCollection<>(data.subList(trainIdx, data.size()), false, null);

        // The horizon regressors are copied from the last forecastingPeriods rows of the dataset;
        // with 120 rows and 2 periods, these are rows 118 and 119.
        int forecastingStart = data.size() - this.options.forecastingPeriods;
        ObservationCollection<List<Double>> predictions = new MutableObservationCollection<>(data.subList(forecastingStart,data.size()), false, null);

        int testSize = test.size();
        // The regressor count comes from the width of the first training row, minus column 0,
        // which holds the dependent value; every later row is read with that same width.
        int regressors = train.first().getValue().size() - 1;

        try {
            // Get training data
            double[] dependant = new double[trainIdx];
            double[][] exogenous = new double[trainIdx][regressors];
            // k walks the rows in order, so exogenous[k] and dependant[k] describe the same time
            // step.
            int k = 0;
            for(Object obj : train.toArray()) {
                Observation<List<Double>> o = (Observation<List<Double>>) obj;
                List<Double> row = o.getValue();

                for(int i = 1; i <= regressors; i++) {
                    exogenous[k][i-1] = row.get(i);
                }

                dependant[k] = row.get(0);
                k++;
            }

            // Get test regressors
            double[][] testExogenous = new double[testSize][regressors];
            k = 0;
            for(Object obj : test.toArray()) {
                Observation<List<Double>> o = (Observation<List<Double>>) obj;
                List<Double> row = o.getValue();

                for(int i = 1; i <= regressors; i++) {
                    testExogenous[k][i-1] = row.get(i);
                }
                k++;
            }

            // Get forecasted regressors
            futureRegressors = new double[options.forecastingPeriods][regressors];
            k = 0;
            for(Object obj : predictions.toArray()) {
                Observation<List<Double>> o = (Observation<List<Double>>) obj;
                List<Double> row = o.getValue();

                for(int i = 1; i <= regressors; i++) {
                    futureRegressors[k][i-1] = row.get(i);
                }
                k++;
            }

            // The algorithm is fitted only on the training part; the test rows are used for
            // scoring, not fitting.
            boolean success = algo.trainModel(dependant, exogenous);

            if(success) {

                double[] predictions2 = new double[testSize];

                for (int i = 0; i < predictions2.length; i++) {
                    // Test row i lies i + 1 steps past training; each forecast uses the actual
                    // regressors of its own test row.
                    predictions2[i] = algo.forecastAhead(i + 1, testExogenous[i]);
                }

                // Test
                double[] goldStandard = test.stream().mapToDouble(observation -> observation.getValue().get(0)).toArray();

                // The metrics and the model are set together, and only when fitting reports
                // success, so a false return leaves both null.
                metrics = new AccuracyMetrics(goldStandard, predictions2, 0, 0);
                model = algo;
            }
        } catch (Exception e) {
            // Any exception, including one raised while converting rows, is printed and swallowed;
            // the constructor still returns, and modelExists then reports false.
            e.printStackTrace();
        }
    }

    @Override
    public boolean modelExists() {
        return model != null;
    }

    @Override
    public ARIMAXForecastingModelContainer findBest() {
        // The container receives the horizon regressor rows built during training, one row per
        // forecast step.
        return new ARIMAXForecastingModelContainer(model, futureRegressors, metrics, options);
    }

    /**
     * Runs a demo on 120 random rows of three columns: one dependent value and two regressors.
     */
    public static void main(String...args) {
        List<List<Double>> rows = new ArrayList<>();

        for(int i = 0; i < 120; i++) {
            rows.add(Arrays.asList(i+Math.random()*10, 6+Math.random()*60, 12+Math.random()*120));
        }

        TimeSeries<List<Double>> source = TimeSeries.list(rows);
        ModelOptions options = new ModelOptions(2, 0.9, -1, false, new Locale("EN", "USA"));
        ARIMAXModelSelector minion = new ARIMAXModelSelector(source, options);

        System.out.println("Prediction == " + Arrays.toString(minion.findBest().getForecasts()));
    }

}
