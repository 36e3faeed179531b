/*
 * Immutable holder that exposes one value, set once through the constructor.
 */
package unnamed;

import com.ibm.research.time_series.transforms.compression.ConstantTimeSeriesReader;

public final class ConstantReaderState {
    public final Object value;

    public ConstantReaderState(ConstantTimeSeriesReader reader, long nextObservationTick, Object value) {
        this.value = value;
    }
}
