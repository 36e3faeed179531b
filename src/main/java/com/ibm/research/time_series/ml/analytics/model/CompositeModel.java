/*
 * Groups several models with the same input type behind the single Model interface. evaluate fans
 * each call out to every member and concatenates their results. Adding a member merges its inputs
 * and data availability into the composite's own collections, which callers get only as read-only
 * views. evaluate remembers the last time tick it processed, dropping stale or repeated ticks.
 * When an aggregation interval is set, it first fills gaps by sending missing-value ticks to the
 * members. Java serialization goes through a nested proxy that rebuilds the composite by re-adding
 * each member.
 */
package com.ibm.research.time_series.ml.analytics.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.math.MathConstants;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>A composite model of type M<p>
 */
public class CompositeModel<M extends Model<I>, I> implements Model<I>, Iterable<M>
{
    private static final long serialVersionUID = -8482219625072675404L;

    /**
     * Serialized to JSON under the name compositeModelType; the same value is returned by getName
     * and compared first in equals.
     */
    @JsonProperty(value="compositeModelType")
    final String modelNamespace;
    
    /**
     * Union of every member's inputs, grown only through add; unlike the other fields it carries
     * no JSON annotation.
     */
    private final Set<I> inputs;

    @JsonProperty
    private final Collection<M> models;
    /**
     * Filled from members on add; when two members report the same input, the later member's value
     * wins through putAll.
     */
    @JsonProperty
    private final Map<I,Double> dataAvailability;
    @JsonProperty
    final TimeRange trainingWindow;
    /**
     * The expected interval between evaluated time ticks; 0 disables missing tick filling.
     */
    @JsonProperty
    final long aggregationInterval;
    
    /**
     * Zero means nothing has been evaluated yet, which disables both the stale-tick check and gap
     * filling in evaluate.
     */
    @JsonProperty
    private long lastIntervalEvaluated = 0L;

    public CompositeModel(String namespace, TimeRange trainingWindow, long aggregationInterval)
    {
        // equals dereferences the namespace without a null check, so a null one is rejected here.
        if (namespace == null)
        {
            throw new NullPointerException("The qualifier cannot be null");
        }
        if (trainingWindow == null)
        {
            throw new NullPointerException("The trainingWindow cannot be null");
        }
        this.modelNamespace = namespace;
        this.trainingWindow = trainingWindow;
        this.inputs = new HashSet<>();
        this.models = new ArrayList<>();
        this.dataAvailability = new HashMap<>();
        this.aggregationInterval = aggregationInterval;
    }

    public CompositeModel(String namespace, TimeRange trainingWindow)
    {
        // An interval of 0 turns off gap filling in evaluate.
        this(namespace, trainingWindow, 0);
    }

    @Override
    public String toString()
    {
        return ReadableModelConverter.convert(this);
    }

    @Override
    public Set<I> getInputs()
    {
        return Collections.unmodifiableSet(this.inputs);
    }

    @Override
    public Collection<EvaluatedKPIData<I>> evaluate(Map<I, Observation<Double>> data)
    {
        // Only the first key in the map supplies the time tick and the input used for gap filling,
        // so data must hold at least one entry, or next() throws NoSuchElementException.
        I input = data.keySet().iterator().next();
        Observation<Double> currObservation = data.get(input);
        long currTimeTick = currObservation.getTimeTick();
        // A tick at or before the last evaluated one yields an empty result without touching any
        // member, so replayed or out-of-order data is dropped.
        if (lastIntervalEvaluated != 0 && currTimeTick <= lastIntervalEvaluated)
        {
            return Collections.emptyList();
        }
        if (this.lastIntervalEvaluated != 0)
        {
            // Only confirm if we needed to
            if (this.aggregationInterval != 0)
            {
                // For example, with last tick 100, interval 10 and current tick 130, missing
                // values are sent for 110 and 120, and the loop stops at 130, which is then
                // evaluated normally.
                long nextExpectedTick = this.lastIntervalEvaluated + this.aggregationInterval;
                while (nextExpectedTick < currTimeTick)
                {
                    // Emulate adding a missing value and send it down
                    Observation<Double> missingTick = new Observation<Double>(nextExpectedTick, MathConstants.MISSING_VALUE);
                    Map<I, Observation<Double>> missingTickMap = new HashMap<>();
                    missingTickMap.put(input, missingTick);
                    for (Model<I> model : this.models)
                    {
                        // Member results for filled ticks are discarded; these calls only advance
                        // each member's own state.
                        model.evaluate(missingTickMap);
                    }
                    nextExpectedTick += this.aggregationInterval;
                }
            }
        }
        Collection<EvaluatedKPIData<I>> result = new ArrayList<>();
        for (Model<I> model : this.models)
        {
            Collection<EvaluatedKPIData<I>> modelResult = model.evaluate(data);
            // Null or empty member results are skipped, so the combined list holds only real
            // evaluations.
            if (modelResult != null && !modelResult.isEmpty())
            {
                result.addAll(modelResult);
            }
        }
        // The tick is recorded even when no member produced output, so the next call measures gaps
        // from here.
        this.lastIntervalEvaluated = currTimeTick;
        return result;
    }

    @Override
    public String getName()
    {
        return this.modelNamespace;
    }

    /**
     * Add a {@link Model} to the {@link CompositeModel}
     * @param model
     */
    public void add(M model)
    {
        // Members are not de-duplicated, so adding the same model twice makes it evaluate twice
        // per tick.
        Set<I> modelInputs = model.getInputs();
        this.inputs.addAll(modelInputs);
        this.models.add(model);
        // Members without an availability map add nothing; later members overwrite earlier entries
        // for the same input.
        if (model.getDataAvailability() != null)
            this.dataAvailability.putAll(model.getDataAvailability());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof CompositeModel<?, ?>))
        {
            return false;
        }
        CompositeModel<?, ?> other = (CompositeModel<?, ?>) obj;
        if (!this.modelNamespace.equals(other.modelNamespace))
        {
            return false;
        }
        if (!this.inputs.equals(other.inputs))
        {
            return false;
        }
        if (!this.models.equals(other.models))
        {
            return false;
        }
        if (!this.trainingWindow.equals(other.trainingWindow))
        {
            return false;
        }
        if (!this.dataAvailability.equals(other.dataAvailability))
        {
            return false;
        }
        if (this.aggregationInterval != other.aggregationInterval)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields that equals compares, so lastIntervalEvaluated affects
        // neither.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
        hashCodeBuilder.append(this.modelNamespace);
        hashCodeBuilder.append(this.inputs);
        hashCodeBuilder.append(this.models);
        hashCodeBuilder.append(this.trainingWindow);
        hashCodeBuilder.append(this.dataAvailability);
        hashCodeBuilder.append(this.aggregationInterval);
        return hashCodeBuilder.build();
    }

    @Override
    public Iterator<M> iterator()
    {
        return this.models.iterator();
    }

    /**
     * Check if empty
     * @return
     */
    public final boolean isEmpty()
    {
        return this.models.isEmpty();
    }

    /**
     * Get the number of models
     * @return
     */
    public final int size()
    {
        return this.models.size();
    }

    @Override
    public TimeRange getTrainingWindow()
    {
        return this.trainingWindow;
    }

    public long getAggregationInterval()
    {
        return this.aggregationInterval;
    }

    @Override
    public void setPruned()
    {
        throw new UnsupportedOperationException("Composite models cannot be pruned");
    }

    @Override
    public boolean isPruned()
    {
        return false;
    }

    
    @Override
    public int getHistoryLength()
    {
        // Returns the longest history required by any member, or 0 when there are no members.
        int maxValue = 0;
        for (Model<I> model : this.models)
        {
            int modelHistoryLength = model.getHistoryLength();
            if (modelHistoryLength > maxValue)
            {
                maxValue = modelHistoryLength;
            }
        }
        return maxValue;
    }

    @Override
    public Map<I,Double> getDataAvailability()
    {
        return Collections.unmodifiableMap(this.dataAvailability);
    }

    /**
     * Add all models of another composite model to this one
     * @param compositeModel
     */
    public void mergeComposite(CompositeModel<M,I> compositeModel)
    {
        // A null or empty source leaves this composite unchanged; otherwise each member goes
        // through add, so inputs and availability are merged as well.
        if (compositeModel == null || compositeModel.isEmpty())
            ;
        else
        {
            for (M model : compositeModel)
                this.add( model);
        }
    }

    @Override
    public void setDataAvailability(Map<I, Double> dataAvailability)
    {
        throw new UnsupportedOperationException("Setting data availability map directly in a CompositeModel is not supported");
    }
    
    /**
     * Java serialization writes the proxy in place of this object, and readObject below rejects
     * any stream that tries to build a CompositeModel directly.
     */
    private Object writeReplace()
    {
        return new SerializationProxy<>( this);
    }

    private void readObject( ObjectInputStream stream) throws InvalidObjectException
    {
        throw new InvalidObjectException( "Use of a proxy is required");
    }
    
    /* 
     * (non-Javadoc)
     * @see com.ibm.research.time_series.ml.analytics.model.Model#getSerializationProxy()
     */
    @Override
    public SerProxy getSerializationProxy()
    {
        return new SerializationProxy<>( this);
    }
    
    /**
     * <p>A serialization proxy for writing out the composite model</p>
     */
    static final class SerializationProxy<M extends Model<I>, I> implements SerProxy
    {
        private static final long serialVersionUID = 9142349271448504605L;
        
        private final String modelNamespace;
        private final Set<I> inputs;
        private final Collection<M> models;
        private final Collection<SerProxy> modelSerializationProxies;
        private final Map<I,Double> dataAvailability;
        private final TimeRange trainingWindow;
        private final long aggregationInterval;
        
        /**
         * Constructor
         * @param model
         */
        SerializationProxy( CompositeModel<M,I> model)
        {
            // Inputs and availability are rebuilt from the members rather than copied from the
            // composite's own fields.
            this.modelNamespace = model.modelNamespace;
            
            this.inputs = new HashSet<>();
            this.dataAvailability = new HashMap<>();
            this.models = new ArrayList<>();
            this.modelSerializationProxies = new ArrayList<>();
            this.aggregationInterval = model.aggregationInterval;
            
            for (M subModel : model)
            {
                this.inputs.addAll( subModel.getInputs());
                if (subModel.getDataAvailability() != null)
                    this.dataAvailability.putAll(subModel.getDataAvailability());
                // A member that supplies its own proxy is stored as that proxy; one that returns
                // null is stored as itself and relies on default serialization.
                SerProxy proxy = subModel.getSerializationProxy();
                if (proxy != null)
                {
                    this.modelSerializationProxies.add( proxy);
                }
                else
                {
                    this.models.add( subModel);
                }
            }
            
            this.trainingWindow = model.trainingWindow;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.research.time_series.ml.analytics.serialization.SerProxy#readResolve()
         */
        @Override
        public final Object readResolve()
        {
            // lastIntervalEvaluated is not carried in the proxy, so a resolved composite starts
            // with no evaluation history.
            CompositeModel<M,I> compositeModel = new CompositeModel<>( this.modelNamespace, this.trainingWindow, this.aggregationInterval);
            // Directly stored members are re-added before the proxied ones, so when both kinds
            // exist, member order after a round trip can differ from the original.
            for (M model : this.models)
            {
                compositeModel.add( model);
            }
            
            for (Object proxy : this.modelSerializationProxies)
            {
                // Unchecked cast: every stored proxy must resolve to an M. Java serialization has
                // already resolved the stored proxies when this one is read; Kryo has not.
                compositeModel.add( (M)(proxy instanceof SerProxy ? ((SerProxy)proxy).readResolve() : proxy));
            }
            
            return compositeModel;
        }
        
        
    }
}
