/*
 * Wraps a two-argument function as a UnaryTransform: evaluate materializes the input series for
 * the given start, end and snap, then calls the function with the stored key first and that
 * collection second.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;

class MultiTimeSeries$3 extends UnaryTransform {
   final BinaryMapFunction function;
   final Object key;
   final MultiTimeSeries series;

   MultiTimeSeries$3(MultiTimeSeries series, BinaryMapFunction function, Object key) {
      this.series = series;
      this.function = function;
      this.key = key;
   }

   @Override
   public ObservationCollection evaluate(long start, long end, boolean snap) {
      return (ObservationCollection)this.function.evaluate(this.key, this.timeSeries.materialize(start, end, snap));
   }
}
