package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;

/**
 * Writes nothing to the generator. Each call registers the transform and time-range serializers on
 * the shared ReadableModelConverter mapper.
 */
public final class ConverterModuleSerializer<T> extends JsonSerializer<Model> {

    @Override
    public void serialize(Model modelType, JsonGenerator jsonGenerator, SerializerProvider provider) {

        SimpleModule transform = new SimpleModule("TransformSerializer", ReadableModelConverter.modVer);
        transform.addSerializer(PointwiseTransform.class, new TransformToStringSerializer());
        ReadableModelConverter.mapper.registerModule(transform);

        SimpleModule timeRange = new SimpleModule("TimeRangeModule", ReadableModelConverter.modVer);
        timeRange.addSerializer(TimeRange.class, new TimeRangeToStringSerializer());
        ReadableModelConverter.mapper.registerModule(timeRange);

        // This also changes deserialization on that same shared mapper, so unknown properties are
        // ignored instead of failing.
        ReadableModelConverter.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

}
