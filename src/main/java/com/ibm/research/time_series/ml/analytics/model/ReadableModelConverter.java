/*
 * Renders a model as readable text. A single model is written as pretty-printed JSON through a
 * shared Jackson mapper fitted with custom serializers for models, transforms, time ranges and
 * doubles. A composite is instead turned into a map of its members sorted by name and printed with
 * the map's toString. Every call to convert registers the serializer modules on the static mapper
 * before any writing happens.
 */
package com.ibm.research.time_series.ml.analytics.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import unnamed.ConverterModuleSerializer;
import unnamed.ModelModuleSetupSerializer;
import unnamed.SixDecimalDoubleSerializer;
import unnamed.TimeRangeToStringSerializer;
import unnamed.TransformToStringSerializer;

/**
 * <p>Utility to make models more readable in JSON format</p>
 */
public final class ReadableModelConverter
{
    public static final String MODEL = "model";
    /**
     * Shared by every call; convert registers its modules on it each time, so its configuration is
     * process-wide state.
     */
    public static final ObjectMapper mapper = new ObjectMapper();
    public static final Version modVer = new Version(1, 0, 0, null, null, null);
    
    
    /**
     * Private constructor to prevent instantiation
     */
    private ReadableModelConverter()
    {
    }

    /**
     * Convert the model to go into JSON before coming out as a regular string
     * 
     * @param model
     * @return
     */
    public static <T> String convert(Model<T> model)
    {
        StringBuilder buf = new StringBuilder();
        
        // Module for sticky failure models
        SimpleModule setupModule = new SimpleModule("StickyFailureSerializer", modVer);

        // StickyFailureModel gets a serializer of its own, alongside the general one registered
        // below for any Model.
        setupModule.addSerializer(StickyFailureModel.class, new ModelModuleSetupSerializer());
        mapper.registerModule(setupModule);

        // Module for serializing similar models
        SimpleModule module1 = new SimpleModule("ModelSerializer", modVer);
        module1.addSerializer(Model.class, new ConverterModuleSerializer());
        mapper.registerModule(module1);

        // Module for forecast transforms
        SimpleModule module2 = new SimpleModule("TransformSerializer", modVer);
        module2.addSerializer(PointwiseTransform.class, new TransformToStringSerializer());
        mapper.registerModule(module2);

        // Time range serialization module
        SimpleModule module3 = new SimpleModule("TimeRangeModule", modVer);
        module3.addSerializer(TimeRange.class, new TimeRangeToStringSerializer());
        mapper.registerModule(module3);

        // Double Precision serialization module
        SimpleModule doublePrecisionSerializationModule = new SimpleModule("DoubleModule", modVer);
        doublePrecisionSerializationModule.addSerializer(Double.class, new SixDecimalDoubleSerializer());
        // The custom serializer is registered for the boxed Double class.
        mapper.registerModule(doublePrecisionSerializationModule);

        if (model instanceof CompositeModel<?,?>)
        {
            // For a sorted composite model
            @SuppressWarnings("unchecked")
            CompositeModel<Model<T>,T> compositeModel = (CompositeModel<Model<T>,T>)model;
            // Members are keyed by name, so members sharing a name collapse to the one seen last;
            // the TreeMap copy then orders the survivors by name.
            Map<String, Model<T>> sortedModels = new HashMap<>( compositeModel.size());
            for (Model<T> subModel : compositeModel)
            {
                sortedModels.put( subModel.getName(), subModel);
            }
            // This branch does not call the mapper: the text comes from the map's toString, which
            // uses each member's toString.
            buf.append( new TreeMap<>( sortedModels));
        }
        else
        {
            // Otherwise just a regular model
            try
            {
                buf.append(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(model));
            }
            catch (JsonProcessingException e)
            {
                // Jackson failures are rethrown as IllegalArgumentException with only the
                // exception's text in the message, not chained as the cause.
                throw new IllegalArgumentException(String.format("Error processing model %s", e.toString()));
            }
        }
        return buf.toString();
    }
}
