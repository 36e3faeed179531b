/*
 * Wraps a function as a UnaryTransform whose evaluate materializes the input series for the
 * requested start, end and snap, passes the function a Pair of the stored key and that collection,
 * and returns the function's collection.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

class MultiTimeSeries$2 extends UnaryTransform {
   final UnaryMapFunction function;
   final Object key;
   final MultiTimeSeries series;

   MultiTimeSeries$2(MultiTimeSeries series, UnaryMapFunction function, Object key) {
      this.series = series;
      this.function = function;
      this.key = key;
   }

   @Override
   public ObservationCollection evaluate(long start, long end, boolean snap) {
      return (ObservationCollection)this.function.evaluate(new Pair(this.key, this.timeSeries.materialize(start, end, snap)));
   }
}
