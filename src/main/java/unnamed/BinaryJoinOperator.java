package unnamed;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

/**
 * Pairs each right observation with a left value at the same tick, taken directly on an exact
 * match or interpolated from neighbouring left values otherwise. After each call, the left history
 * and right data no longer needed are released per key.
 */
public final class BinaryJoinOperator<K, LEFT, RIGHT, OUT> extends BinaryJoinStream<K, LEFT, RIGHT, OUT> {

  /**
   * The interpolator used to generate values between the left stream
   */
  private Interpolator<LEFT> interpolator;

  /**
   * The value combiner that combines the left and right value
   */
  private BinaryMapFunction<LEFT, RIGHT, OUT> combiner;

  /**
   * Contains the start of the history that we need to store about the stream
   * given the last seen data on the right hand side
   * and the amount of history kept by the interpolator
   */
  private Map<K, Long> historyStarts;

  /**
   * Contains the last used element in a stream
   */
  private Map<K, Long> lastTicks;

  /**
   * Determines whether to produce values when there exist natural matches, or to
   * only produce values when there is no natural match
   */
  private boolean suppressMatches;

  /**
   * Creates a new join operator
   * 
   * @param leftSource The source of the left side of the stream
   * @param rightSource The right side of the source of the stream
   * @param combiner The combiner that joins the values together
   * @param interpolator The method used to interpolate between values
   * @param suppressMatches Determines whether to produce values when there exist natural matches, or to
   *        only produce values when there is no natural match
   * @param trs. An optional TRS reference
   */
  public BinaryJoinOperator(StreamMultiTimeSeries<K, LEFT> leftSource, StreamMultiTimeSeries<K, RIGHT> rightSource,
      BinaryMapFunction<LEFT, RIGHT, OUT> combiner, Interpolator<LEFT> interpolator, boolean suppressMatches, TRS trs) {
    super(leftSource, rightSource, trs);


    // Initiate the state
    this.combiner = combiner;
    this.interpolator = interpolator;
    this.historyStarts = new HashMap<>();
    this.lastTicks = new HashMap<>();
    this.suppressMatches = suppressMatches;
  }

  @Override
  protected final Optional<ObservationCollection<OUT>> combine(K id, ObservationCollection<LEFT> leftSide, ObservationCollection<RIGHT> rightSide) {

    // If we have no history of the left or right, then no match is possible
    if (leftSide.isEmpty() || rightSide.isEmpty())
      return Optional.empty();

    TSBuilder<OUT> builder = Observations.newBuilder();
    try {
      // The left side is walked once in step with the right side, so existingAfter only moves
      // forward.
      Iterator<Observation<LEFT>> existingIt = leftSide.iterator();
      Observation<LEFT> existingAfter = null;
      for (Observation<RIGHT> observed : rightSide) {
        // existingAfter can be reused while it is at or after the current right tick.
        boolean existingAfterValid = existingAfter != null && existingAfter.getTimeTick() >= observed.getTimeTick();

        // We have no further data to work with, and no history to use in the imputation
        if (!existingIt.hasNext() && !existingAfterValid)
          break;


        // If we don't currently contain a good value for existingAfter, seek forward until we find a good candidate
        while (existingAfterValid == false) {

          existingAfter = existingIt.next();
          // The seek stops at the first left observation at or after the right tick, or at the
          // last left observation; in the latter case it may still lie before the right tick,
          // which the final else branch handles.
          existingAfterValid = (!existingIt.hasNext() || existingAfter.getTimeTick() >= observed.getTimeTick());

        }


        if (existingAfter.getTimeTick() >= observed.getTimeTick()) {
          // If the stored value is exactly the value observed, it is valid
          if (observed.getTimeTick() == existingAfter.getTimeTick()) {
            // With suppressMatches set, exact matches emit nothing but still advance both release
            // markers.
            if (!this.suppressMatches)
              builder.add(observed.getTimeTick(), this.combiner.evaluate(existingAfter.getValue(), observed.getValue()));

            this.lastTicks.put(id, observed.getTimeTick());


            // historyStarts marks left data that may be dropped. With no history needed that is
            // everything up to this tick; otherwise one before the earliest history reading, e.g.
            // earliest at 4 gives 3. If no left data precedes the tick, tick-1 keeps all of it.
            if (this.interpolator.getHistorySize() == 0)
              this.historyStarts.put(id, observed.getTimeTick());
            else
              // If the earliest record in the left time series is past the current history threshold
              // Then we can just start at that point instead of one before it
              if (leftSide.first().getTimeTick() >= observed.getTimeTick())
                this.historyStarts.put(id, observed.getTimeTick()-1);
              else
                this.historyStarts.put(id, TimeSeriesUtils.takeBefore(this.interpolator.getHistorySize(), observed.getTimeTick(), leftSide).first().getTimeTick()-1);
          }  
          // Otherwise the observed tick lies before the stored value, so we try to interpolate
          // if enough future values exist
          else if (observed.getTimeTick() < existingAfter.getTimeTick()) {

            // Holds the left observations strictly after the right tick. If there are fewer than
            // getFutureSize, right data is released only up to the tick before, and this and later
            // right observations wait for a later round.
            ObservationCollection<LEFT> existingBefore = leftSide.tailSet(observed.getTimeTick(), false);

            if (existingBefore.size() < this.interpolator.getFutureSize()) {
              this.lastTicks.put(id, observed.getTimeTick()-1);
              break;
            }


            // The history window is taken from left values before the right tick, the future
            // window from those after it.
            LEFT newValue = this.interpolator.interpolate(TimeSeriesUtils.takeBefore(this.interpolator.getHistorySize(), observed.getTimeTick(), leftSide), TimeSeriesUtils.takeAfter(this.interpolator.getFutureSize(), observed.getTimeTick(), leftSide), observed.getTimeTick());
            builder.add(observed.getTimeTick(), this.combiner.evaluate(newValue, observed.getValue()));

            this.lastTicks.put(id, observed.getTimeTick());

            if (this.interpolator.getHistorySize() == 0)
              this.historyStarts.put(id, observed.getTimeTick());
            else
              // If the earliest record in the left time series is past the current history threshold
              // Then we can just start at that point instead of one before it
              if (leftSide.first().getTimeTick() >= observed.getTimeTick())
                this.historyStarts.put(id, observed.getTimeTick()-1);
              else
                this.historyStarts.put(id, TimeSeriesUtils.takeBefore(this.interpolator.getHistorySize(), observed.getTimeTick(), leftSide).first().getTimeTick()-1);
          }
        } else {
          // No left value lies at or after this right tick, so right data is released only up to
          // the tick before, keeping this observation for when later left data arrives.
          this.lastTicks.put(id, observed.getTimeTick()-1);
          
          if (this.interpolator.getHistorySize() == 0)
            this.historyStarts.put(id, observed.getTimeTick());
          else
           // If the earliest record in the left time series is past the current history threshold
           // Then we can just start at that point instead of one before it
           if (leftSide.first().getTimeTick() >= observed.getTimeTick())
             this.historyStarts.put(id, observed.getTimeTick()-1);
           else
             this.historyStarts.put(id, TimeSeriesUtils.takeBefore(this.interpolator.getHistorySize(), observed.getTimeTick(), leftSide).first().getTimeTick()-1);
        }
      }
    } catch (TSRuntimeException e) {
      // Ignored; the values built so far are returned
    }

    return builder.isEmpty() ? Optional.empty() : Optional.of(builder.result());
  }

  @Override
  protected final void publishState() {
    // Left data is released to the interpolation history start, right data to the last consumed
    // tick.
    this.leftSource.removeObservationsUpTo(this.historyStarts);
    this.rightSource.removeObservationsUpTo(this.lastTicks);
  }

}
