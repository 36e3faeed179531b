package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.transforms.utils.ShiftVectors;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * <p>
 * Vector Auto Regression model. A vector auto-regression model is a
 * generalization of univariate auto regression to the vector case. Given a fixed
 * history horizon, the VAR model simultaneously attempts to predict the current
 * value of n different dependent variables using the previous h values of each
 * of the n variables.
 * </p>
 * 
 * @deprecated Use of this is not encouraged.
 */
@SuppressWarnings("unused")
@Deprecated
public class VectorAutoregressionModel {

    private int numVars;
    private double[] intercepts;
    private double[][] regressionParams;
    private ShiftVectors shiftedHistory;
    private int historySize;

    private VectorAutoregressionModel(double[][] designMatrix, int historySize,
            double[][] dependentMatrix, double[][] regressionParams) {
        this.historySize = historySize;
        this.numVars = dependentMatrix.length;
        this.intercepts = Arrays.stream(regressionParams).mapToDouble(v -> v[0]).toArray();
        this.regressionParams = Arrays.stream(regressionParams).map(v -> Arrays.copyOfRange(v, 1, v.length))
                .toArray(double[][]::new);

        double[][] history = new double[this.numVars][historySize];
        for (int i = 0; i < history.length; i++) {
            for (int j = 0; j < history[i].length; j++) {
                history[i][j] = designMatrix[designMatrix.length - 1][i * historySize + j];
            }
        }
        this.shiftedHistory = new ShiftVectors(history);
        this.shiftedHistory.shift(Arrays.stream(dependentMatrix).mapToDouble(v -> v[dependentMatrix[0].length - 1])
                .toArray());

    }

    /**
     * A relative measure of how much each variable supports the current predicted variable
     * under consideration, Scale from 0 to 1
     * 
     * @param varIndex index of the variable to predict and for which to calculate feature contributions
     * @return double[] of feature for a particular index variable under
     *         consideration.
     */
    public double[] getRelativeContribution(int varIndex) {
        double[] house = regressionParams[varIndex];
        double[] ret = new double[numVars];
        for (int i = 0; i < house.length; i++) {
            ret[Math.floorDiv(i, historySize)] += Math.abs(house[i]);
        }
        double tot = DoubleStream.of(ret).sum();
        return DoubleStream.of(ret).map(v -> v / tot).toArray();
    }

    /**
     * get the current history vectors used to make prediction currently, it can be
     * used after VectorAutoRegressionModel.train() or after you call
     * vectorAutoregressionModel.predict or the default vectorAutoregressionModel
     * predict.
     * 
     * @return double[][]
     */
    public double[][] getRecentHistory() {
        return this.shiftedHistory.getVectors();
    }

    /**
     * Trains a VAR model on one time-series per variable, using the largest
     * history size the data allows.
     * 
     * @param vectorTimeseries double[][] of one timeseries per vector element.
     * @return VectorAutoregressionModel
     */
    public static VectorAutoregressionModel train(double[][] vectorTimeseries) {
        int historySize = (vectorTimeseries[0].length - 1) / (vectorTimeseries.length + 1);
        return train(vectorTimeseries, historySize);
    }

    public static VectorAutoregressionModel train(BoundTimeSeries<double[]> vectorTimeseries, int historySize) {
        if (vectorTimeseries.isEmpty()) {
            throw new TSRuntimeException("input time-series is empty");
        }
        double[][] vectorTimeseries2 = new double[vectorTimeseries.first().getValue().length][vectorTimeseries
                .size()];
        int obsIndex = 0;
        for (Observation<double[]> o : vectorTimeseries) {
            for (int valIndex = 0; valIndex < o.getValue().length; valIndex++) {
                vectorTimeseries2[valIndex][obsIndex] = o.getValue()[valIndex];
            }
            obsIndex++;
        }
        return VectorAutoregressionModel.train(vectorTimeseries2, historySize);
    }

    public static VectorAutoregressionModel train(BoundTimeSeries<double[]> vectorTimeseries) {

        int historySize = (vectorTimeseries.size() - 1) / (vectorTimeseries.first().getValue().length + 1);
        return train(vectorTimeseries, historySize);
    }

    /**
     * Trains a VAR model on one time-series per variable, regressing each
     * variable on the previous historySize values of all variables.
     * 
     * @param vectorTimeseries double[][] of one timeseries per vector element
     * @param historySize number of points to include as history
     * @return VectorAutoregressionModel that can be trained given a time series of vector values and provides forecasts
     */
    public static VectorAutoregressionModel train(double[][] vectorTimeseries, int historySize) {
        if (vectorTimeseries.length == 0) {
            throw new TSRuntimeException("vector must be of non-zero length", new IllegalArgumentException());
        }
        if (historySize >= vectorTimeseries[0].length) {
            throw new TSRuntimeException("your history length must be less than your vector length", new IllegalArgumentException());
        }
        int maxHistorySize = (vectorTimeseries[0].length - 1) / (vectorTimeseries.length + 1);
        if (historySize > maxHistorySize) {
            throw new TSRuntimeException("your history length must be less than or equal to " + maxHistorySize,
                    new IllegalArgumentException());
        }

        double[][] dependentMatrix = Arrays.stream(vectorTimeseries)
                .map(v -> IntStream.range(0, v.length - historySize).mapToDouble(offset -> {
                    return v[historySize + offset];
                }).toArray()).toArray(double[][]::new);
        double[][] designMatrix = new double[vectorTimeseries[0].length - historySize][historySize
                * vectorTimeseries.length];

        for (int i = 0; i < vectorTimeseries[0].length - historySize; i++) {
            double[] whole = new double[historySize * vectorTimeseries.length];
            int wholeIndex = 0;
            for (double[] each : vectorTimeseries) {
                for (int historyIndex = 0; historyIndex < historySize; historyIndex++) {
                    whole[wholeIndex++] = each[historyIndex + i];
                }
            }
            designMatrix[i] = whole;
        }

        double[][] lrParams = IntStream.range(0, vectorTimeseries.length).mapToObj(i -> new Pair<>(i, dependentMatrix[i]))
                .parallel().map(i -> {
                    OLSMultipleLinearRegression reg = new OLSMultipleLinearRegression();
                    reg.newSampleData(i.right, designMatrix);
                    return new Pair<>(i.left, reg.estimateRegressionParameters());
                }).sorted(Comparator.comparing(i -> i.left)).map(i -> i.right).toArray(double[][]::new);

        return new VectorAutoregressionModel(designMatrix, historySize, vectorTimeseries, lrParams);
    }

    /**
     * Once a model has been trained on the recent history, if updates to the
     * timeseries input are not streaming in, predictions can be made recursively,
     * progressively pushing off the last date which is no longer valuable.
     * Each predicted vector is shifted into the model's history.
     * 
     * @param len int length of predictions
     * @return double[]
     */
    public double[] predict(int len) {
        return forecast(len, false);
    }

    public double[] predict(int len, boolean readonly) {
        return forecast(len, readonly);
    }

    private double[] forecast(int len, boolean readonly) {
        ShiftVectors temp = readonly ? new ShiftVectors(shiftedHistory.getVectors()) : shiftedHistory;
        double[] ret = null;
        for (int i = 0; i < len; i++) {
            final double[] rawValues = Stream.of(temp.getVectors()).flatMap(v -> DoubleStream.of(v).boxed())
                    .mapToDouble(d -> d).toArray();
            double[] predictions = new double[numVars];
            for (int variableIndex = 0; variableIndex < predictions.length; variableIndex++) {
                double prediction = 0;
                for (int variableCoefficientIndex = 0; variableCoefficientIndex < regressionParams[0].length; variableCoefficientIndex++) {
                    prediction += rawValues[variableCoefficientIndex]
                            * this.regressionParams[variableIndex][variableCoefficientIndex];
                }
                predictions[variableIndex] = prediction;
            }
            ret = ArrayUtils.clone(predictions);

            for (int interceptIndex = 0; interceptIndex < intercepts.length; interceptIndex++) {
                ret[interceptIndex] += intercepts[interceptIndex];
            }
            temp.shift(ret);
        }

        return ret;
    }

    /**
     * Once a model has been trained on the recent history, if updates to the
     * timeseries input are not streaming in, predictions can be made recursively,
     * progressively pushing off the last date which is no longer valuable.
     * vecotrAutoregressionModel.predict will continue to return the same set of
     * predictions you call update().
     * 
     * @return double[]
     */
    public double[] predict() {
        return forecast(1, true);
    }

    /**
     * @param newValues The next double[] must be of the size of the number of
     *                  variables in the model.
     */
    public void update(double[] newValues) {
        if (newValues.length != this.numVars) {
            throw new TSRuntimeException("the vector length must be exactly the number of variables in the model");
        }
        shiftedHistory.shift(newValues);
    }

    public int getHistorySize() {
        return historySize;
    }

    public double[][] getRegressionParams() {
        return regressionParams;
    }

    public double[] getIntercepts() {
        return intercepts;
    }

    public int getNumVars() {
        return numVars;
    }

    public static void main(String... args) {
        double[][] values = new double[][] { { 0.0, 1.0, 2.0, 3.0, 4.1, 5.0, 6.0, 7.0, },
                { 6.0, 7.0, 8.5, 9.0, 10.0, 11.0, 12.0, 13.0, },
                { 12.0, 13.5, 14.0, 15.5, 16.0, 17.1, 18.0, 19.0, } };
        VectorAutoregressionModel vectorAutoregressionModel = VectorAutoregressionModel.train(values);
        double[] d = vectorAutoregressionModel.predict();
        System.out.println(DoubleStream.of(d).boxed().map(m -> m.toString()).collect(Collectors.joining(",")));
        for (int i = 0; i < 5; i++) {
            d = vectorAutoregressionModel.predict(1);
            System.out.println(DoubleStream.of(d).boxed().map(m -> m.toString()).collect(Collectors.joining(",")));
        }
    }
}
