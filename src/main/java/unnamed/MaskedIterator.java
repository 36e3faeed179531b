package unnamed;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;

import java.util.Iterator;

/**
 * Allows for seamless iteration over a stream time series of Double Observations,
 * skipping over Missing Values
 * 
 */
public final class MaskedIterator implements Iterator {

  /**
   * The observation stream
   */
  private final Iterator<Observation<Double>> source;
  
  /**
   * The next value in the stream
   */
  private Observation<Double> nextValue;
  
  
  /**
   * Create the iterator
   * @param source The source iterator
   */
  public MaskedIterator(Iterator<Observation<Double>> source) {
    this.source = source;
    // Reads one element ahead so hasNext can answer without consuming the source.
    this.nextValue = advance(this.source);
  }

  /**
   * Get the next element in the iterator
   * @param source The input iterator
   * @return The next non-missing value observation, null if none exists
   */
  private static final Observation<Double> advance(Iterator<Observation<Double>> source) {
    Observation<Double> next = null;
    // Skips missing values and stops at the first present value, or at null once the source is
    // exhausted.
    do {
      if (source.hasNext())
        next = source.next();
      else
        next = null;
    }
    while (next != null && UtilsMath.isMissingValue(next.getValue()));
    return next;
  }

  @Override
  public final boolean hasNext() {
    return this.nextValue != null ? true : false;
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException("Cannot remove from a masked iterator");
  }

  @Override
  public final Object next() {
    // Once exhausted this returns null rather than throwing NoSuchElementException. The iterator
    // is raw, so callers must cast each result to Observation.
    Observation<Double> ret = this.nextValue;
    this.nextValue = advance(this.source);
    return ret;
  }

}
