package com.ibm.research.time_series.ml.analytics.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * <p>A model class defines a statistical model used for processing data</p>
 * 
 * @param <I> Defines the input data type, e.g. Double for a single input
 */
public interface Model<I> extends Serializable
{
    /**
     * Get all the data inputs that this model uses
     * @return The input identifiers
     */
    Set<I> getInputs();
    
    /**
     * Get data availability values for the ML inputs
     * @return
     */
    Map<I,Double> getDataAvailability();
    
    /**
     * Set the data availability
     * @param dataAvailability
     */
    void setDataAvailability( Map<I,Double> dataAvailability);
    
    /**
     * Evaluate data.
     * @param data New data point with which to evaluate this Model.
     * @return Evaluated model with evaluation/prediction data for the new point.
     */
    Collection<EvaluatedKPIData<I>> evaluate(Map<I, Observation<Double>> data);
    
    /**
     * Get unique name of this statisticalModel. 
     * @return
     */
    String getName();

    /**
     * Get training window from which this Model was created.
     * @return training window.
     */
    TimeRange getTrainingWindow();
    
    /**
     * Mark the model as pruned
     */
    void setPruned();
    
    /**
     * Check if the model has been pruned
     * @return
     */
    boolean isPruned();
    
    /**
     * Get the history length required by this model
     * @return
     */
    int getHistoryLength();
    
    /**
     * Get a serialization proxy for this model
     * @return
     */
    @JsonIgnore
    SerProxy getSerializationProxy();
}
