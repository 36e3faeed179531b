/*
 * Derives a multi-key stream by running, for each key, the transform mapped to that key over the
 * key's current observations. Keys with no transform, and transforms with empty output, yield no
 * result. flush drops from upstream every observation up to the latest tick of each non-empty key,
 * including keys that have no transform.
 */
package unnamed;

import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

// Unary transforms to compute data
public final class KeyedTransformSeries<K, IN, OUT> extends DerivedMultiTimeSeries<K, IN, OUT> {
    private Map<K, UnaryTransform<IN, OUT>> transforms;

    public KeyedTransformSeries(StreamMultiTimeSeries<K, IN> upstream, Map<K, UnaryTransform<IN, OUT>> transforms, TRS outputDomain) {
        super(upstream, outputDomain);
        this.transforms = transforms;
    }

    @Override
    protected final Optional<ObservationCollection<OUT>> getResult(K key, ObservationCollection<IN> input) {
        BoundTimeSeries<OUT> temp;
        if (this.transforms.containsKey(key)) {
            // materialize so that empty results can be filtered out
            if ((temp = input.toTimeSeries(this.trs).transform(this.transforms.get(key)).materialize()).isEmpty()) {
                return Optional.empty();
            }

            return Optional.of(temp);
        }

        return Optional.empty();
    }

    @Override
    protected final void flush() {
        this.upstream.removeObservationsUpTo(this.upstream.result.entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty())
                .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().last().getTimeTick()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
