/*
 * Chooses a WeeklySeasonalModel by trying every parameter set from a SeasonalParametersProvider
 * and keeping the candidate with the lowest mean squared error. Two chains of models grow side by
 * side. At each step a sliding-window trainer is fitted to what the chain's current model leaves
 * unexplained, with its transform flag on for one chain and off for the other, and the new model
 * is merged into that chain with WeeklySeasonalModel.combine. Every candidate is scored against
 * the original series, so all of them are comparable.
 */
package com.ibm.research.time_series.ml.analytics.transform.season.model.selection;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.TransformedIterable;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonTransformTrainerParameters;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonalModelBackedTransform;
import com.ibm.research.time_series.ml.analytics.transform.season.SeasonalModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsSeason;
import com.ibm.research.time_series.ml.analytics.transform.season.model.WeeklySeasonalModel;
import com.ibm.research.time_series.ml.analytics.transform.season.sliding_window.SlidingWindowWeeklySeasonalModelTrainer;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SeasonalModelCombiner implements SeasonalModelTrainer {

    private static final Logger logger = LogManager.getLogger(SeasonalModelCombiner.class);
    /**
     * This iterator is consumed by train, so once it is drained a later call to train sees no
     * parameters and returns null.
     */
    private final SeasonalParametersProvider parametersProvider;
    private final long bucketSize;
    
    public SeasonalModelCombiner(final SeasonalParametersProvider parametersProvider, final long bucketSize) {
        if(parametersProvider == null) {
            throw new NullPointerException("The provider cannot be null");
        }
        
        this.parametersProvider = parametersProvider;
        this.bucketSize = bucketSize;
    }
    
    @Override
    public final WeeklySeasonalModel train(final Iterable<Observation<Double>> series) {
        // despike data before training
        UtilsMath.robustDespikingViaClipping(series);
        
        // train models using sliding window trainer allowing parameter to be chosen from provider
        WeeklySeasonalModel bestModel = null;
        WeeklySeasonalModel residualModel = null; // trained on residual seasonal model
        WeeklySeasonalModel totalModel = null; // combined seasonal model
        // Starting at Double.MAX_VALUE lets any finite MSE become the first best. The strict
        // less-than keeps the earlier candidate on ties, and for one parameter set the residual
        // chain is checked before the total chain.
        double bestValue = Double.MAX_VALUE; // best MSE
           
        while (this.parametersProvider.hasNext()) {
            final SeasonTransformTrainerParameters parameters = this.parametersProvider.next();
            // A null model from this step sets residualModel to null, so the next parameter set
            // starts this chain again from the raw series.
            final Pair<Double, WeeklySeasonalModel> residualPair = trainCandidate(parameters, this.bucketSize, series, residualModel, true);
            residualModel = residualPair.getRight();
            
            final double residualValue =  residualPair.getLeft();
            
            // A NaN score marks a step that produced no model, so that step is never chosen.
            if (!Double.isNaN(residualValue) && Double.compare(residualValue, bestValue) < 0) {
                bestModel = residualModel;
                bestValue = residualValue;
            }
            
            final Pair<Double, WeeklySeasonalModel> totalPair = trainCandidate(parameters, this.bucketSize, series, totalModel, false);
            totalModel = totalPair.getRight();
            final double totalValue =  totalPair.getLeft();
            if (!Double.isNaN(totalValue) && Double.compare(totalValue, bestValue) < 0) {
                bestModel = totalModel;
                bestValue = totalValue;
            }
        }

        // Null when the provider was empty or no step produced a model.
        return bestModel;
    }
    
    /**
     * With two parameter sets P1 and P2, the residual chain first trains on the raw series and
     * returns that model, model1. It then trains model2 on the residual of model1 and returns
     * combine(model1, model2), which is scored on the raw series.
     */
    private final static Pair<Double, WeeklySeasonalModel> trainCandidate(final SeasonTransformTrainerParameters parameters, 
            final long bucketSize, final Iterable<Observation<Double>> originalSeries, final WeeklySeasonalModel baseModel,
            final boolean transform) {
        Iterable<Observation<Double>> series = originalSeries;
        if (baseModel != null) {
            // transform the data to be residual of the base model
            final SeasonalModelBackedTransform transformObj = new SeasonalModelBackedTransform(baseModel);
            // Wrapping leaves originalSeries unchanged, so the MSE below is still computed on the
            // raw values.
            series = new TransformedIterable<Observation<Double>, Observation<Double>>(transformObj, originalSeries);
        }
        
        final SlidingWindowWeeklySeasonalModelTrainer trainer = new SlidingWindowWeeklySeasonalModelTrainer(parameters, bucketSize, transform);
        final WeeklySeasonalModel model = trainer.train(series);
        
        // combine throws if the two models differ in timezone or if their day models are not both
        // DailySeasonalModelWithStdDevOne.
        final WeeklySeasonalModel combinedModel = baseModel == null ? model : WeeklySeasonalModel.combine(baseModel, model);
        double value = Double.NaN;
        if (combinedModel != null) {
            value = UtilsSeason.getMSE(originalSeries, combinedModel);
        }
        
        return Pair.of(value, combinedModel);
    }
    
}
