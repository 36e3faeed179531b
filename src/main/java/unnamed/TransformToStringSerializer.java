/*
 * Writes any PointwiseTransform as a single JSON string taken from its toString. Both model
 * serializers register it on the shared mapper.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.io.IOException;

public final class TransformToStringSerializer extends JsonSerializer<PointwiseTransform> {

    @Override
    public void serialize(PointwiseTransform transform, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {

        // write out the transform as a string
        jsonGenerator.writeString(transform.toString());
    }
}
