package unnamed;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * A custom segmentation operator accepts an upstream, and allows for boundary
 * honoring windowing, notifying the upstream to shed data from any segment so far
 * observed
 *
 * @param <T> The input value type
 */
public final class SegmentationOperator<K, T> extends DerivedMultiTimeSeries<K, T, Segment<T>> {

  /**
   * The desired size of each segment
   */
  private int segmentSize;

  /**
   * The minimum number of elements to allow in a window
   */
  private int minCount;

  /**
   * Contains the last tick of each segment
   */
  private Map<K, Long> lastTicks;

  /**
   * Creates a new segmentation operator
   * 
   * @param upstream The upstream whose data we need to segment
   * @param segmentSize The desired size of each segment
   * @param minCount The minimum segment size of the end element
   */
  public SegmentationOperator(StreamMultiTimeSeries<K, T> upstream, int segmentSize, int minCount, TRS trs) {
    super(upstream, trs);
    this.segmentSize = segmentSize;
    this.minCount = minCount;
    this.lastTicks = new HashMap<>();
  }

  @Override
  protected final Optional<ObservationCollection<Segment<T>>> getResult(K id, ObservationCollection<T> values) {
    // Segments all buffered data for this key on every call; an empty result means nothing is
    // emitted yet.
    ObservationCollection<Segment<T>> result = values.toTimeSeries().segment(segmentSize, minCount).materialize();
    if(result.isEmpty())
      return Optional.empty();
    else {
      // Collects this key's upstream observations from the last segment's tick on, inclusive.
      List<Observation<T>> history = upstream.result.get(id).tailSet(result.last().getTimeTick(), true).stream().collect(Collectors.toList());
      // Release point is the minCount-th observation from there; e.g. minCount 3 over ticks 10,
      // 11, 12, 13 gives 12. With fewer observations the key's last upstream tick is used.
      // minCount must be at least 1, or get(-1) throws.
      if (history.size() >= minCount)
        this.lastTicks.put(id, history.get(minCount-1).getTimeTick());
      else
        this.lastTicks.put(id, upstream.result.get(id).last().getTimeTick());
      return Optional.of(result);
    }
      
  }
  
  @Override
  protected final void flush() {
    // Drops upstream data per key up to the recorded ticks; keys never segmented are absent from
    // the map.
    this.upstream.removeObservationsUpTo(this.lastTicks);
  }

}
