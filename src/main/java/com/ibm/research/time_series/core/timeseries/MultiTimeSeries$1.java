/*
 * Wraps a function over a whole observation collection as a UnaryTransform: evaluate materializes
 * the input series (this.timeSeries) for the given start, end and snap and returns the collection
 * the function produces from it.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;

class MultiTimeSeries$1 extends UnaryTransform {
   final UnaryMapFunction function;
   final MultiTimeSeries series;

   MultiTimeSeries$1(MultiTimeSeries series, UnaryMapFunction function) {
      this.series = series;
      this.function = function;
   }

   @Override
   public ObservationCollection evaluate(long start, long end, boolean snap) {
      return (ObservationCollection)this.function.evaluate(this.timeSeries.materialize(start, end, snap));
   }
}
