/*
 * Carries a VariantInvariantModel's state through Java serialization. The constructor copies the
 * model's fields, and readResolve rebuilds a model through its public constructor, so the
 * constructor's null checks run again when the model is read back.
 */
package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.Map;

final class VariantInvariantModel$SerializationProxy<T> implements SerProxy {
  private static final long serialVersionUID = 324901598283401213L;
  private final T id;
  private final PointwiseTransform<Observation<Double>, Observation<Double>> preprocessingTransform;
  private final double threshold;
  private final TimeRange trainingWindow;
  private final boolean isPruned;
  private final Map<T, Double> dataAvailability;

  VariantInvariantModel$SerializationProxy( final VariantInvariantModel<T> model ) {
    this.id = model.id;
    this.preprocessingTransform = model.preprocess;
    this.threshold = model.threshold;
    this.trainingWindow = model.trainingWindow;
    this.isPruned = model.isPruned;
    this.dataAvailability = model.dataAvailability;
  }
  
  @Override
  public final Object readResolve() {
    final VariantInvariantModel<T> out = new VariantInvariantModel<T>(this.id, this.preprocessingTransform, this.threshold, this.trainingWindow);
    // The availability map is restored after construction, and the pruned flag is reapplied only
    // when it was set, because the constructor takes neither.
    out.setDataAvailability(this.dataAvailability);
    if ( this.isPruned ) {
      out.setPruned();
    }
    
    return out;
  }
}
