package unnamed;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;
import com.ibm.research.time_series.transforms.transformers.segmentation.SegmentationTransformers;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class SegmentThresholdOperator<K, T> extends DerivedMultiTimeSeries<K, T, Segment<T>> {

  /**
   * The threshold to use for generating segments
   */
  private long threshold;

  /**
   * Contains the last tick of each segment
   */
  private Map<K, Long> lastSegmentEnds;

  /**
   * Creates a new segmentation operator
   * 
   * @param upstream The upstream whose data we need to segment
   * @param threshold The threshold to use for generating segments
   * @param trs The TRS reference
   */
  public SegmentThresholdOperator(StreamMultiTimeSeries<K, T> upstream, long threshold, TRS trs) {
    super(upstream, trs);
    this.threshold = threshold;
    lastSegmentEnds = new HashMap<>();
  }

  @Override
  protected final Optional<ObservationCollection<Segment<T>>> getResult(K id, ObservationCollection<T> values) {
    // Re-segments all buffered data for this key on every call.
    ObservationCollection<Segment<T>> result = values.toTimeSeries().toSegments(SegmentationTransformers.staticThreshold(threshold)).materialize();
    // The last segment may still grow with later data, so it is withheld; with one segment or
    // none, nothing is emitted.
    if(result.size() > 1) {
      result = result.headSet(result.last().getTimeTick(), false);
      // Records the end tick of the last emitted segment, so flush releases upstream data only up
      // to there and the withheld segment's data remains.
      this.lastSegmentEnds.put(id, result.last().getValue().last().getTimeTick());
      return Optional.of(result);
    } else
      return Optional.empty();
  }
  
  @Override
  protected final void flush() {
    // Keys that have never emitted a segment are absent from the map.
    this.upstream.removeObservationsUpTo(this.lastSegmentEnds);
  }

}
