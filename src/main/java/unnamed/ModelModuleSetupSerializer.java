/*
 * Writes a Model as JSON after registering three serializers on ReadableModelConverter's shared
 * mapper: ConverterModuleSerializer for Model, and string serializers for PointwiseTransform and
 * TimeRange. It then writes the model through a bean serializer of its runtime class.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory;
import com.fasterxml.jackson.databind.ser.ResolvableSerializer;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.IOException;

/**
 * Registers the Model, transform and time-range serializers on the shared ReadableModelConverter
 * mapper, then writes the model as a bean.
 */
public final class ModelModuleSetupSerializer<T> extends JsonSerializer<Model<T>> {

    @Override
    public void serialize(Model<T> modelType, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException {

        // After this, Model values looked up through the shared mapper go to
        // ConverterModuleSerializer. That serializer repeats the transform and time-range
        // registration but not this one.
        SimpleModule model = new SimpleModule("ModelSerializer", ReadableModelConverter.modVer);
        model.addSerializer(Model.class, new ConverterModuleSerializer<T>());
        ReadableModelConverter.mapper.registerModule(model);

        SimpleModule transform = new SimpleModule("TransformSerializer", ReadableModelConverter.modVer);
        transform.addSerializer(PointwiseTransform.class, new TransformToStringSerializer());
        ReadableModelConverter.mapper.registerModule(transform);

        SimpleModule timeRange = new SimpleModule("TimeRangeModule", ReadableModelConverter.modVer);
        timeRange.addSerializer(TimeRange.class, new TimeRangeToStringSerializer());
        ReadableModelConverter.mapper.registerModule(timeRange);

        // The model itself is written by a bean serializer of its class, since this serializer
        // stands in front of it.
        final JsonSerializer<Object> beanSerializer = BeanSerializerFactory.instance.createSerializer(provider, provider.constructType(modelType.getClass()));
        // A serializer made directly by the factory is unresolved, so it is resolved against the
        // provider before writing.
        if (beanSerializer instanceof ResolvableSerializer) {
            ((ResolvableSerializer) beanSerializer).resolve(provider);
        }
        // Calling the bean serializer directly keeps the top-level model from being routed back to
        // a Model serializer.
        beanSerializer.serialize(modelType, jsonGenerator, provider);
    }

}
