package unnamed;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Resamples each series at a fixed tick step, interpolating the values that
 * fall between observations.
 */
public final class InterpolatingResampler<K, T> extends DerivedMultiTimeSeries<K, T, T> {

  /**
   * Contains the source tick-time of the current interpolated reading
   */
  private Map<K, Long> nextTicks;

  /**
   * The fixed step size between resampled ticks
   */
  private long stepTicks;

  /**
   * The interpolator that imputes the values
   */
  private Interpolator<T> interpolator;

  /**
   * Contains the tick up to which upstream observations are no longer needed
   */
  private Map<K, Long> lastTicks;

  /**
   * Stores the start time that we want to align the resampling with
   */
  private Duration alignment;

  /**
   * Creates a new resampler
   * 
   * @param source The upstream whose data we need to resample
   * @param stepTicks The fixed step size between resampled ticks
   * @param interpolator The interpolator that imputes the values
   * @param alignment The duration the first tick is aligned to, may be null
   * @param trs The TRS reference
   */
  public InterpolatingResampler(StreamMultiTimeSeries<K, T> source, long stepTicks, Interpolator<T> interpolator, Duration alignment, TRS trs) {
    super(source, trs);
    this.nextTicks = new HashMap<>();
    this.stepTicks = stepTicks;
    this.interpolator = interpolator;
    this.lastTicks = new HashMap<>();
    this.alignment = alignment;
  }

  public InterpolatingResampler(StreamMultiTimeSeries<K, T> source, long stepTicks, Interpolator<T> interpolator, TRS trs) {
    this(source, stepTicks, interpolator, null, trs);
  }

  @Override
  protected final Optional<ObservationCollection<T>> getResult(K id, ObservationCollection<T> values) {
    if (values.isEmpty())
      return Optional.empty();

    long firstTick = values.first().getTimeTick();
    // Rounds the first tick's time down to a multiple of the alignment counted from the TRS start.
    // E.g. start 0, alignment 60000 ms, first reading at 125000 ms: 125000 / 60000 = 2, giving
    // 120000. A zero alignment throws ArithmeticException; times before the TRS start round toward
    // it.
    if (this.alignment != null && this.trs != null) {
      long firstStart = this.trs.toLongLower(firstTick);
      long trsStartTime = this.trs.getStartTime().toInstant().toEpochMilli();
      long alignmentMillis = this.alignment.toMillis();
      firstStart = (firstStart - trsStartTime) / alignmentMillis;
      firstStart = trsStartTime + firstStart * alignmentMillis;
      firstTick = this.trs.toIndex(firstStart);
    }

    // Only the first call per key sets the start; later calls resume from the stored tick, so
    // alignment affects only the first batch.
    this.nextTicks.putIfAbsent(id, firstTick);
    TSBuilder<T> builder = Observations.newBuilder();
    
    // Copy any observations that fall exactly on the next ticks
    while (values.contains(this.nextTicks.get(id)) ) {
     builder.add(values.ceiling(this.nextTicks.get(id)));
     this.nextTicks.put(id, this.nextTicks.get(id) + this.stepTicks);
    }
    
    // Add interpolated values while enough future values exist
    try {
      ObservationCollection<T> after = values.tailSet(this.nextTicks.get(id), false);
      // Interpolates only while at least getFutureSize readings lie strictly after the next grid
      // tick.
      while (after.size() >= this.interpolator.getFutureSize()) {
       T newValue = this.interpolator.interpolate(TimeSeriesUtils.takeBefore(this.interpolator.getHistorySize(), this.nextTicks.get(id), values), TimeSeriesUtils.takeAfter(this.interpolator.getFutureSize(), this.nextTicks.get(id), values), this.nextTicks.get(id));
       builder.add(this.nextTicks.get(id), newValue);
       this.nextTicks.put(id, this.nextTicks.get(id) + this.stepTicks);

       while (values.contains(this.nextTicks.get(id)) ) {
         builder.add(values.ceiling(this.nextTicks.get(id)));
         this.nextTicks.put(id, this.nextTicks.get(id) + this.stepTicks);
       }

       // Keeps the history the interpolator needs for the next grid tick: one before the earliest
       // of those readings, e.g. earliest at 40 gives 39. lastTicks is set only here, so
       // exact-grid copies alone release no upstream data.
       this.lastTicks.put(id, TimeSeriesUtils.takeBefore(this.interpolator.getHistorySize(), this.nextTicks.get(id), values).first().getTimeTick()-1); 
       after = values.tailSet(this.nextTicks.get(id), false);
      }
    } catch (TSRuntimeException e) {
      // A TSRuntimeException ends this batch; values built so far are still returned, and
      // nextTicks keeps its advanced position.
      return builder.isEmpty() ? Optional.empty() : Optional.of(builder.result());
    }


    return builder.isEmpty() ? Optional.empty() : Optional.of(builder.result());
  }

  @Override
  protected final void flush() {
    this.upstream.removeObservationsUpTo(this.lastTicks);
  }

}
