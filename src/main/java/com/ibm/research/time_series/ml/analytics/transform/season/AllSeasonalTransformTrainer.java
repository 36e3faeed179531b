/*
 * Trains a seasonal transform by letting a SeasonalModelCombiner choose among seasonal models
 * built for a fixed list of bucket widths, from one day down to five minutes. The constructor
 * drops every width below the configured minimum and passes the remaining widths to a
 * VariableWindowWidthSeasonalParametersProvider, which feeds the combiner. train hands clean data
 * to that combiner and wraps the chosen model in a SeasonalModelBackedTransform.
 */
package com.ibm.research.time_series.ml.analytics.transform.season;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.season.model.SeasonalModel;
import com.ibm.research.time_series.ml.analytics.transform.season.model.selection.SeasonalModelCombiner;
import com.ibm.research.time_series.ml.analytics.transform.season.model.selection.VariableWindowWidthSeasonalParametersProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A transform trainer capable of considering the full set of seasonal
 * parameters (over a pre-defined set of candidate window widths)
 */
public final class AllSeasonalTransformTrainer extends TransformTrainer<Observation<Double>, Observation<Double>> {

    /* All available windows widths */
    private static final List<Long> candidateWindowWidths = Arrays.asList(86400000l, 43200000l, 21600000l,
                                                                          7200000l, 3600000l, 2700000l,
                                                                          1800000l, 900000l, 600000l, 300000l);

    /**
     * Built once in the constructor; every train call delegates to it.
     */
    private final SeasonalModelTrainer modelTrainer;

    public AllSeasonalTransformTrainer(SeasonTransformTrainerParameters parameters, long minimumWindowWidth) {
        // Copies the constant first because Arrays.asList gives a fixed-size list whose iterator
        // cannot remove elements, so filtering the shared list in place would throw
        // UnsupportedOperationException.
        List<Long> allowedWidths = new ArrayList<>(candidateWindowWidths);
        for (Iterator<Long> it = allowedWidths.iterator(); it.hasNext();) {
            // Widths equal to the minimum are kept: a minimum of 7200000 ms (two hours) leaves
            // 86400000, 43200000, 21600000 and 7200000.
            if (it.next() < minimumWindowWidth) {
                it.remove();
            }
        }
        modelTrainer = new SeasonalModelCombiner(new VariableWindowWidthSeasonalParametersProvider(parameters, allowedWidths),
                                                 minimumWindowWidth);
    }

    @Override
    public SeasonalModelBackedTransform train(Iterable<Observation<Double>> cleanTrainingData) {
        SeasonalModel model = modelTrainer.train(cleanTrainingData);
        return new SeasonalModelBackedTransform(model);
    }
}
