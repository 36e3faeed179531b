/*
 * Builds a vector autoregression over all columns of a multivariate series at construction. Each
 * column is mapped to its own series, passed through MathTransformers.mwgn, and joined back by
 * index; the joined rows are then split 90/10. Each candidate lag is fitted on the training part
 * and scored by one-step-ahead predictions over the test part, and the lag with the lowest MASE is
 * kept along with its metrics. The final model is refitted on all rows with that lag, and findBest
 * hands it to a VARForecastingModelContainer.
 */
package com.ibm.research.time_series.ml.model_selection.selection.multivariate;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.model_selection.containers.AccuracyMetrics;
import com.ibm.research.time_series.ml.model_selection.containers.ModelOptions;
import com.ibm.research.time_series.ml.model_selection.containers.multivariate.VARForecastingModelContainer;
import com.ibm.research.time_series.ml.model_selection.selection.ModelSelector;
import com.ibm.research.time_series.transforms.forecastors.VectorAutoregressionModel;
import com.ibm.research.time_series.transforms.transformers.math.MathTransformers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VARModelSelector implements ModelSelector<VectorAutoregressionModel> {
    private AccuracyMetrics metrics;
    private VectorAutoregressionModel model;
    private ModelOptions options;

    public VARModelSelector(final TimeSeries<List<Double>> dataset, ModelOptions opts) {
        model = null;
        metrics = null;
        options = opts;

        train(dataset);
    }

    private void train(final TimeSeries<List<Double>> dataset) {
        // Split the dataset into few other time-series.
        List<Observation<List<Double>>> modelData = dataset.materialize().toList();

        // The width of the first row fixes the number of variables for every later step, including
        // the matrix conversion.
        int variables = modelData.get(0).getValue().size();
        List<TimeSeries<Double>> timeSeries = new ArrayList<>();

        for(int i = 0; i < variables; i++) {
            int idx = i;
            // idx copies the loop counter into an effectively final local so the lambda can
            // capture it.
            TimeSeries<Double> ts = dataset.map(row -> row.get(idx)).transform(MathTransformers.mwgn(0.001, 1L));
            timeSeries.add(ts);
        }

        // Joining by index rebuilds one list per time step, with the first column's value first
        // and the other columns appended in column order.
        TimeSeries<List<Double>> joined = timeSeries.get(0).indexJoin(
                timeSeries.subList(1, timeSeries.size()),
                new ArrayList<>(variables),
                (list, item) -> {
                    List<Double> items = new ArrayList<>(list);
                    items.add(item);
                    return items;
                }
        );

        List<Observation<List<Double>>> data = joined.materialize().toList();

        int trainIdx = (int)(data.size() * 0.9);
        ObservationCollection<List<Double>> train = new MutableObservationCollection<>(data.subList(0, trainIdx), false, null);
        ObservationCollection<List<Double>> test = new MutableObservationCollection<>(data.subList(trainIdx, data.size()), false, null);

        int count = trainIdx - 1;
        // With the demo's 11 rows and 3 variables, trainIdx is 9, count is 8 and maxLag is 8/4 =
        // 2, so only lag 1 is tried.
        int maxLag = count /(variables+1);

        try {
            double[][] trainData;

            // Holds the best lag found so far; it stays 1, and metrics stays null, when maxLag is
            // 1 or less and the loop body never runs.
            int predPeriods = 1;

            double minMASE = Double.MAX_VALUE;
            VectorAutoregressionModel mVAR;

            // Loop to find the optimal lag value

            for(int l = 1; l < maxLag; l++) {
                // A fresh model is fitted for each lag because update below advances the current
                // model through the test rows.
                trainData = toMatrix(train.toList(), variables);

                mVAR = VectorAutoregressionModel.train(trainData, l);

                double[] predictions = new double[test.size()];
                double[] actual = new double[test.size()];

                List<Observation<List<Double>>> testList = test.toList();

                for(int i = 0; i < predictions.length; i++) {

                    // Predict
                    double[] prediction = mVAR.predict();

                    // Update the model with the new data
                    double[] observed = testList.get(i).getValue().stream().mapToDouble(v -> v).toArray();
                    // Feeding each actual test row in after its prediction makes every prediction
                    // a one-step-ahead forecast from the true history.
                    mVAR.update(observed);

                    // Only the first variable is scored.
                    predictions[i] = prediction[0];
                    actual[i] = observed[0];
                }

                // Test
                AccuracyMetrics amtr = new AccuracyMetrics(actual, predictions, 0, 0);
                // The comparison is strict, so on a tie the smaller lag is kept.
                if(amtr.MASE() < minMASE) {
                    minMASE = amtr.MASE();
                    predPeriods = l;
                    metrics = amtr;
                }
            }

            // The final model is refitted on all rows, training and test, using the best lag.
            trainData = toMatrix(data, variables);

            mVAR = VectorAutoregressionModel.train(trainData, predPeriods);

            this.model = mVAR;

        } catch (Exception e) {
            // Errors are printed and swallowed; model is assigned only after the final fit, so it
            // stays null and modelExists reports false.
            e.printStackTrace();
        }
    }

    private static double[][] toMatrix(List<Observation<List<Double>>> data, int dim) {
        // Transposes the rows into one row per variable and one column per time step; for example,
        // observations [0,6,12] and [1,7,13] become [[0,1],[6,7],[12,13]].
        double[][] matrix = new double[dim][data.size()];

        for(int i = 0; i < dim; i++) {

            for(int j = 0; j < data.size(); j++) {
                matrix[i][j] = data.get(j).getValue().get(i);
            }
        }

        return matrix;
    }

    @Override
    public boolean modelExists() {
        return model != null;
    }

    @Override
    public VARForecastingModelContainer findBest() {
        return new VARForecastingModelContainer(model, metrics, options);
    }

    public static void main(String...args) {
        TimeSeries<List<Double>> source = TimeSeries.list(Arrays.asList(
            Arrays.asList(0D, 6D, 12D),
            Arrays.asList(1D, 7D, 13D),
            Arrays.asList(2D, 4.3, 14.10),
            Arrays.asList(3D, 9D, 15D),
            Arrays.asList(4D, 10.1, 16D),
            Arrays.asList(5D, 11D, 17D),
            Arrays.asList(6D, 12D, 18D),
            Arrays.asList(7.001, 13.01, 19.001),
            Arrays.asList(8D, 14.2, 20.02),
            Arrays.asList(9D, 15.01, 21.001),
            Arrays.asList(10.0001, 16D, 22.011)));

        VARModelSelector minion = new VARModelSelector(source, new ModelOptions(6));

        VARForecastingModelContainer container = minion.findBest();
        double[] forecasts = container.getForecasts();

        // Prints only the middle slot of each forecast triple, which is the one the container
        // fills.
        for(int i = 0; i < forecasts.length; i+=3) {
            System.out.println(forecasts[i+1]);
        }
    }
}
