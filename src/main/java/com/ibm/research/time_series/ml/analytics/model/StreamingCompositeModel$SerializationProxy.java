/*
 * Captures a StreamingCompositeModel in serializable form and rebuilds it on read. The constructor
 * walks each wrapped model, keeping its own serialization proxy when it offers one and the model
 * itself otherwise, along with the composite's name and streaming training window. readResolve
 * then creates a fresh composite from the name and window and adds the kept models back.
 */
package com.ibm.research.time_series.ml.analytics.model;

import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
	 * This class supports serialization and deserialization of a StreamingCompositeModel
	 *
	 * @param <M> the type of the wrapped models
	 * @param <I> the type of the input ID
	 */
	final class StreamingCompositeModel$SerializationProxy<M extends Model<I>, I> implements SerProxy {
		
		private static final long serialVersionUID = -2437246133350477997L;
		
		private final String modelNamespace;

        private final Set<I> inputs;

        private final Collection<M> models;

        private final Collection<SerProxy> modelSerializationProxies;

        private final Map<I, Double> dataAvailability;
        
        private TimeRange streamingTrainingWindow;

        public StreamingCompositeModel$SerializationProxy(final StreamingCompositeModel<M, I> model) {
            this.modelNamespace = model.getName();
            this.inputs = new HashSet<>();
            this.dataAvailability = new HashMap<>();
            this.models = new ArrayList<>();
            this.modelSerializationProxies = new ArrayList<>();
            
            for (final Model<I> m : model) {
                this.inputs.addAll(m.getInputs());
                
                // putAll means that when two wrapped models report the same ID, the later model's
                // availability value replaces the earlier one.
                if(m.getDataAvailability() != null) {
                    this.dataAvailability.putAll(m.getDataAvailability());
                }
                
                SerProxy proxy = m.getSerializationProxy();
                // A null proxy means the wrapped model is stored as it is rather than through a
                // proxy.
                if (proxy != null) {
                    modelSerializationProxies.add(proxy);
                } else {
                    models.add((M) m);
                }

            }
            // Reads the field directly so that a window changed through setTrainingWindow is the
            // one carried over.
            streamingTrainingWindow = model.streamingTrainingWindow;
        }

		@SuppressWarnings("rawtypes")
		@Override
		public final Object readResolve() {
		    final StreamingCompositeModel<M, I> result = new StreamingCompositeModel<M, I>(this.modelNamespace, this.streamingTrainingWindow);
		    
		    for (final Model<I> m : models) {
		        result.add((M) m);
		    }

		    // Models rebuilt from proxies are added after the directly stored ones, so the
		    // original order across the two groups is not kept.
		    for (final SerProxy sp : modelSerializationProxies) {
		        result.add((M) sp.readResolve());
		    }

		    return result;
		}
	}
