package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Locale;

public final class SixDecimalDoubleSerializer extends JsonSerializer<Object> {

    /**
     * Serializes a Double, specifying only six decimal places.
     *
     * @param value
     *      Expected to be a Double
     * @param gen
     *      See jackson library documentation
     * @param serializers
     *      See jackson library documentation
     */
    @Override
    public void serialize(final Object value, final JsonGenerator gen, final SerializerProvider serializers) throws IOException {
        final Double dbl = (Double) value;
        // Rounds half-up to six places, so 2.71828183 becomes 2.718282. writeNumber emits this
        // text unquoted. A non-Double value fails the cast above.
        String formatted = String.format(Locale.ROOT, "%.6f", dbl);
        gen.writeNumber(formatted);
    }

}
