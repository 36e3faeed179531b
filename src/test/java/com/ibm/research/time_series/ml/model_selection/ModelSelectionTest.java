package com.ibm.research.time_series.ml.model_selection;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.ml.model_selection.containers.ModelOptions;
import com.ibm.research.time_series.ml.model_selection.containers.univariate.UnivariateForecastingModelContainer;
import com.ibm.research.time_series.ml.model_selection.selection.multivariate.ARIMAXModelSelector;
import com.ibm.research.time_series.ml.model_selection.selection.multivariate.VARModelSelector;
import com.ibm.research.time_series.ml.model_selection.selection.univariate.UnivariateModelSelector;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

class ModelSelectionTest {

    @Test
    void explore() {
        List<Double> values = IntStream.range(0, 40).mapToObj(t -> 10 + 0.5 * t).collect(Collectors.toList());
        UnivariateForecastingModelContainer best = new UnivariateModelSelector(TimeSeries.list(values), new ModelOptions(3)).findBest();
        System.out.println(best);
        System.out.println(Arrays.toString(best.getForecasts()));
        List<List<Double>> rows = IntStream.range(0, 60).mapToObj(i -> {
            double x1 = (i * 37 % 11), x2 = (i * 13 % 7);
            return Arrays.asList(1 + 2 * x1 + 0.5 * x2, x1, x2);
        }).collect(Collectors.toList());
        ARIMAXModelSelector ax = new ARIMAXModelSelector(TimeSeries.list(rows), new ModelOptions(2, 0.9, -1, false, Locale.US));
        System.out.println(ax.modelExists() + " " + Arrays.toString(ax.findBest().getForecasts()) + " " + rows.subList(58, 60));
        ARIMAXModelSelector.main();
        VARModelSelector.main();
    }
}
