/*
 * Inner-joins two keyed streams key by key. combine runs the library's inner join on the two
 * collections, passing the combiner for the joined values, and records the last joined tick per
 * key. publishState asks both sources to drop observations up to those ticks.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class InnerJoinStream<K, LEFT, RIGHT, OUT> extends BinaryJoinStream<K, LEFT, RIGHT, OUT> {

    // attributes
    private BinaryMapFunction<LEFT, RIGHT, OUT> combiner;
    /**
     * Last joined tick per key; keys that never joined are absent, and the values persist across
     * calls.
     */
    private Map<K, Long> lastTicks;

    // constructor
    public InnerJoinStream(StreamMultiTimeSeries<K, LEFT> leftStream, StreamMultiTimeSeries<K, RIGHT> rightStream,
            BinaryMapFunction<LEFT, RIGHT, OUT> combiner, TRS trs) {
        super(leftStream, rightStream, trs);
        this.combiner = combiner;
        this.lastTicks = new HashMap<>();
    }

    @Override
    protected final Optional<ObservationCollection<OUT>> combine(K key, ObservationCollection<LEFT> leftCollection, ObservationCollection<RIGHT> rightCollection) {

        // join
        ObservationCollection<OUT> joined = leftCollection.toTimeSeries()
                .innerJoin(rightCollection.toTimeSeries(), combiner)
                .materialize();

        // An empty join leaves the key's earlier last tick in place.
        if (joined.size() != 0) {
            // update lastTicks
            lastTicks.put(key, joined.last().getTimeTick());

            return Optional.of(joined);
        } else {
            // nothing to return
            return Optional.empty();
        }

    }

    @Override
    protected final void publishState() {
        // The same tick map trims both sides.
        leftSource.removeObservationsUpTo(lastTicks);
        rightSource.removeObservationsUpTo(lastTicks);
    }

}
