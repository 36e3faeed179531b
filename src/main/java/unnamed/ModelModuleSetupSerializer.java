package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;

/**
 * Writes nothing to the generator. Each call registers the Model, transform and time-range
 * serializers on the shared ReadableModelConverter mapper.
 */
public final class ModelModuleSetupSerializer<T> extends JsonSerializer<Model<T>> {

    @Override
    public void serialize(Model<T> modelType, JsonGenerator jsonGenerator, SerializerProvider provider) {

        SimpleModule model = new SimpleModule("ModelSerializer", ReadableModelConverter.modVer);
        // Model values go to ConverterModuleSerializer, which registers the same transform and
        // time-range modules again.
        model.addSerializer(Model.class, new ConverterModuleSerializer<T>());
        ReadableModelConverter.mapper.registerModule(model);

        SimpleModule transform = new SimpleModule("TransformSerializer", ReadableModelConverter.modVer);
        transform.addSerializer(PointwiseTransform.class, new TransformToStringSerializer());
        ReadableModelConverter.mapper.registerModule(transform);

        SimpleModule timeRange = new SimpleModule("TimeRangeModule", ReadableModelConverter.modVer);
        timeRange.addSerializer(TimeRange.class, new TimeRangeToStringSerializer());
        ReadableModelConverter.mapper.registerModule(timeRange);
    }

}
