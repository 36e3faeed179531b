/*
 * Writes a TimeRange as a single JSON string taken from its toString. Both model serializers
 * register it for TimeRange on the shared mapper.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.IOException;

public final class TimeRangeToStringSerializer extends JsonSerializer<TimeRange> {

    @Override
    public void serialize(TimeRange timeRange, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // write out the time range as a string
        jsonGenerator.writeString(timeRange.toString());
    }

}
