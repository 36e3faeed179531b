package unnamed;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.streaming.io.PullStreamTimeSeriesReader;

import java.util.Iterator;
import java.util.Optional;
import java.util.Queue;

/**
 * A readear that makes a queue visible as a stream
 *
 */
public final class QueuePullReader<T> extends PullStreamTimeSeriesReader<Observation<T>, T> {

  /**
   * The queue that feeds the reader
   */
  Queue<Observation<T>> queue;
  
  /**
   * Create the queue pull reader
   * 
   * @param q The queue that we want to query
   */
  public QueuePullReader(Queue<Observation<T>> q) {
    this.queue = q;
  }
  
  
  
  @Override
  public final Iterator<Observation<T>> poll() {
    // Each poll returns a live view that drains the queue: next removes the head, and hasNext
    // reflects the queue at the moment it is called.
    return new Iterator<Observation<T>>() {

      @Override
      public final boolean hasNext() {
        return !queue.isEmpty();
      }

      @Override
      public final Observation<T> next() {
        // Queue.remove throws NoSuchElementException if the queue was emptied after hasNext.
        return queue.remove();
      }
      
    };
  }

  @Override
  public final Optional<Observation<T>> parse(Observation<T> unparsed) {
    // Elements are already observations, so parsing passes each one through unchanged and never
    // rejects it.
    return Optional.of(unparsed);
  }
  
}
