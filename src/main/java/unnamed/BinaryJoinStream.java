/*
 * Joins two keyed streams key by key. Each peekAndCompute call pulls one batch from each source
 * and, for every key found in both, passes the two collections to the subclass's combine. Joined
 * output is added to the inherited result map, and the part joined in this call goes to the sinks.
 * publishState then lets the subclass trim its sources. If either source has no batch, the call
 * returns the accumulated result and does not dump to sinks or trim the sources.
 */
package unnamed;

import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

// common logic of the streaming joins: both sources are joined key by key

abstract class BinaryJoinStream<K, LEFT, RIGHT, OUT> extends StreamMultiTimeSeries<K, OUT> {

    // attributes
    StreamMultiTimeSeries<K, LEFT> leftSource;
    /**
     * Both sources are computed on every call, and subclasses trim them through publishState; the
     * left side decides which keys are visited.
     */
    StreamMultiTimeSeries<K, RIGHT> rightSource;

    // basic constructor
    BinaryJoinStream(StreamMultiTimeSeries<K, LEFT> leftSource, StreamMultiTimeSeries<K, RIGHT> rightSource, TRS trs) {
        super(trs);
        this.leftSource = leftSource;
        this.rightSource = rightSource;
    }

    @Override
    public boolean readerIsFinished() {
        // Finished only once both readers are, since a join with one side still reading can still
        // gain data.
        if(leftSource.readerIsFinished() && rightSource.readerIsFinished()){
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public boolean isFinite() {
        // Finite only when both sides are finite.
        if(this.leftSource.isFinite() && this.rightSource.isFinite()){
            return true;
        }
        else{
            return false;
        }
    }

    // methods
    @Override
    public List<Optional<Map<K, ObservationCollection<OUT>>>> peekAndCompute() {

        // get data from source
        Optional<Map<K, ObservationCollection<LEFT>>> leftSourceData = leftSource.peekAndCompute().get(0);
        // Only index 0 of each returned list is read, and both sources are computed even if the
        // first one comes back empty.
        Optional<Map<K, ObservationCollection<RIGHT>>> rightSourceData = rightSource.peekAndCompute().get(0);

        // A join needs a batch from both sides; otherwise the else branch reports the existing
        // result.
        if (leftSourceData.isPresent() && rightSourceData.isPresent()) {

            // get data for every key
            Map<K, ObservationCollection<LEFT>> dataLeft = leftSourceData.get();
            Map<K, ObservationCollection<RIGHT>> dataRight = rightSourceData.get();
            // added holds only what this call joined, for the sinks, while the inherited result
            // keeps output across calls.
            Map<K, ObservationCollection<OUT>> added = new HashMap<>();

            // Keys are taken from the left map, so keys present only on the right are skipped.
            // E.g. left {a,b} and right {b,c} combine only b.
            for(Map.Entry<K, ObservationCollection<LEFT>> entry : dataLeft.entrySet()){
                
                // only compute if both sources have data for this key
                if(dataRight.containsKey(entry.getKey())){
                    
                    // get data
                    ObservationCollection<LEFT> obsListLeft = dataLeft.get(entry.getKey());
                    ObservationCollection<RIGHT> obsListRight = dataRight.get(entry.getKey());
                    
                    // An empty Optional means nothing joined, so the key gets no entry in added or
                    // result.
                    Optional<ObservationCollection<OUT>> joined = combine(entry.getKey(), obsListLeft, obsListRight);

                    if (joined.isPresent()) {
                        added.put(entry.getKey(), joined.get());
                        // add to result
                        if(result.containsKey(entry.getKey())){
                            // Appends rather than replaces, so output from earlier calls stays in
                            // result.
                            result.get(entry.getKey()).addAll(joined.get().toCollection());
                        }
                        else{
                            MutableObservationCollection<OUT> newData = new MutableObservationCollection<OUT>();
                            newData.addAll(joined.get().toCollection());
                            result.put(entry.getKey(), newData);
                        }
                    }
                }
            }

            // get only those keys with data
            Map<K, ObservationCollection<OUT>> dumpResult = result.entrySet().stream()
                    .filter(e -> !e.getValue().isEmpty())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            
            // Empty only when no key in result has any observation, e.g. the first calls before
            // any key joins.
            if (dumpResult.isEmpty()) {
                return Collections.singletonList(Optional.empty());
            }

            // dump what this call joined to the sinks
            if (!added.isEmpty()) {
                // Sinks get only this call's joined observations, not the accumulated result;
                // publishState follows.
                dataDumps.forEach(sink -> sink.dump(added));
            }

            // call publish state
            publishState();
            
            // return the new data
            return Collections.singletonList(Optional.of(dumpResult));

        } else {
            // no new data, return what was already collected
            
            Map<K, ObservationCollection<OUT>> dumpResult = result.entrySet().stream()
                    .filter(e -> !e.getValue().isEmpty())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            
            // Same empty rule as the branch above, with no dump and no trimming.
            if(dumpResult.isEmpty()){
                return Collections.singletonList(Optional.empty());
            }
            
            return Collections.singletonList(Optional.of(dumpResult));
        }

    }

    /**
     * Returns empty when nothing joined for the key; implementations here also record per-key
     * state for publishState to apply.
     */
    protected abstract Optional<ObservationCollection<OUT>> combine(K key, ObservationCollection<LEFT> leftCollection, ObservationCollection<RIGHT> rightCollection);

    /**
     * Called only after a call where both sources had batches and result is non-empty.
     */
    protected abstract void publishState();

}
