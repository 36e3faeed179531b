/*
 * Applies one transform to every key's current observations and emits the materialized output per
 * key. Keys whose output is empty are left out. The input series is built with this series' own
 * trs, not the upstream's. flush drops from upstream every observation up to the latest tick of
 * each non-empty key.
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
public final class UnaryTransformSeries<K, IN, OUT> extends DerivedMultiTimeSeries<K, IN, OUT> {
    private UnaryTransform<IN, OUT> transform;

    public UnaryTransformSeries(StreamMultiTimeSeries<K, IN> upstream, UnaryTransform<IN, OUT> transform, TRS outputDomain) {
        super(upstream, outputDomain);
        this.transform = transform;
    }

    @Override
    protected final Optional<ObservationCollection<OUT>> getResult(K key, ObservationCollection<IN> input) {
        BoundTimeSeries<OUT> temp;

        // materialize so that empty results can be filtered out
        if ((temp = input.toTimeSeries(this.trs).transform(this.transform).materialize()).isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(temp);
    }

    @Override
    protected final void flush() {
        // Empty collections are filtered out first, since they have no last tick to report.
        this.upstream.removeObservationsUpTo(this.upstream.result.entrySet().stream()
                .filter(entry -> !entry.getValue().isEmpty())
                .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().last().getTimeTick()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
