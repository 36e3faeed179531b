/*
 * Cuts each key's stream into windows of windowSize ticks that start every stepSize ticks. A
 * window is emitted only once a later tick has passed its end. Per key, originalStarts fixes the
 * grid origin taken from the first observation, optionally aligned, and currentStarts is the next
 * window not yet emitted. flush drops upstream observations before that start, so overlapping
 * windows keep the data they still need.
 */
package unnamed;

import com.ibm.research.time_series.core.timeseries.BoundSegmentTimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeWindowSegmenter<K, T> extends DerivedMultiTimeSeries<K, T, Segment<T>> {
    private static final Logger logger = LogManager.getLogger(TimeWindowSegmenter.class);

    private long windowSize;
    private long stepSize;
    private Duration alignment; // optional alignment of the first window start
    private Map<K, Long> currentStarts;
    private Map<K, Long> originalStarts;

    public TimeWindowSegmenter(StreamMultiTimeSeries<K, T> upstream, long windowSize, long stepSize, TRS outputDomain) {
        this(upstream, windowSize, stepSize, null, outputDomain);
    }

    public TimeWindowSegmenter(StreamMultiTimeSeries<K, T> upstream, long windowSize, long stepSize, Duration alignment, TRS outputDomain) {
        super(upstream, outputDomain);
        this.windowSize = windowSize;
        this.stepSize = stepSize;
        this.alignment = alignment;

        this.currentStarts = new HashMap<>();
        this.originalStarts = new HashMap<>();
    }

    @Override
    protected Optional<ObservationCollection<Segment<T>>> getResult(K key, ObservationCollection<T> input) {
        if (!this.currentStarts.containsKey(key)) {
            long start = input.first().getTimeTick();
            if (this.alignment != null && this.trs != null) {
                long timeIndexToCurrentDate, baseEpochNewIndex;
                // Alignment moves the first tick's time to a multiple of the alignment, counted
                // from the TRS start time. For times after that start this rounds down. Example:
                // with the start at epoch millisecond 0, a one-minute alignment and a tick at
                // millisecond 125000, the start becomes the index of millisecond 120000.
                baseEpochNewIndex = ((timeIndexToCurrentDate = this.trs.toLongLower(start)) - this.trs.getStartTime().toInstant().toEpochMilli()) /
                        this.alignment.toMillis() * this.alignment.toMillis() + this.trs.getStartTime().toInstant().toEpochMilli();
                start = this.trs.toIndex(baseEpochNewIndex);
            }

            this.currentStarts.put(key, start);
            this.originalStarts.put(key, this.currentStarts.get(key));
        }

        // If data adds up to a window => emit the complete windows.
        // Some of the remaining data may go beyond the window and is retained, so compute a new start.
        if (input.last().getTimeTick() > this.currentStarts.get(key) + windowSize - 1) {
            // end is the start of the last grid window that ends before the last tick. Example:
            // with origin 0, window 10, step 5 and last tick 23, (23 - 10) / 5 * 5 gives 10. So
            // windows at 0, 5 and 10 are emitted and the next start becomes 15.
            long end = this.originalStarts.get(key) + (input.last().getTimeTick() - windowSize - this.originalStarts.get(key)) / stepSize * stepSize;

            logger.info("range => start: " +  this.currentStarts.get(key) + ", end: " + end);
            BoundSegmentTimeSeries result = input.toTimeSeries().segmentByTime(windowSize, stepSize).materialize(this.currentStarts.get(key), end + windowSize - 1);

            currentStarts.replace(key, end + stepSize);
            return Optional.of(result);
        }

        return Optional.empty();
    }

    @Override
    protected void flush() {
        this.upstream.removeObservationsUpTo(this.currentStarts.entrySet().stream()
                .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), this.currentStarts.get(entry.getKey()) - 1))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
