package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

/**
 * Final with only a private constructor, so it has no subclasses and no instances.
 */
public final class VariantInvariantConstants { 

  //These cannot be instantiated
  private VariantInvariantConstants() {}
}
