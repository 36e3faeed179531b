/*
 * Flags single observations of one series as anomalous when their preprocessed value falls below a
 * fixed threshold. evaluate looks up the model's own id in the input map, runs the stored
 * pointwise transform, and emits one EvaluatedKPIData scored by the normal complementary CDF when
 * the result is below the threshold. A pruned model returns nothing. Serialization goes through
 * the proxy created by writeReplace, and readObject rejects direct deserialization.
 */
package com.ibm.research.time_series.ml.anomaly_detection.variant_invariant;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData$EvaluatedKPIDataBuilder;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.anomaly_detection.AlarmUtil$KnownAlgorithms;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of the {@link Model} interface for the Variant Invariant algorithm.
 * 
 */
public final class VariantInvariantModel<Identifier> implements Model<Identifier> {
  public static final String MODEL_NAME = AlarmUtil$KnownAlgorithms.VARIANT_INVARIANT.getUniqueNameSpace();
  
  private static final long serialVersionUID = -3715576471711392323L;
  @JsonProperty("id")
  final Identifier id;
  @JsonProperty("preprocessing")
  final PointwiseTransform<Observation<Double>, Observation<Double>> preprocess;
  @JsonProperty("anomalyDetectionThreshold")
  final double threshold;
  final TimeRange trainingWindow;
  boolean isPruned = false;
  /**
   * Starts as an empty map sized for one entry and is replaced wholesale by setDataAvailability,
   * which stores the map passed to it by reference.
   */
  Map<Identifier, Double> dataAvailability;
  
  //This is a public constructor, so we need to do some member checks
  public VariantInvariantModel( final Identifier id, final PointwiseTransform<Observation<Double>, Observation<Double>> preprocess, 
    final double threshold, final TimeRange trainingWindow )
  {
    super();
    this.dataAvailability = new HashMap<Identifier, Double>(1);
    
    if ( id == null ) {
      throw new NullPointerException("The model id cannot be null");
    }
    else if ( preprocess == null ) {
      throw new NullPointerException("The preprocessing chain cannot be null");
    }
    else if ( trainingWindow == null ) {
      throw new NullPointerException("The training window cannot be null");
    }
    
    this.id = id;
    this.preprocess = preprocess;
    this.threshold = threshold;
    this.trainingWindow = trainingWindow;
  }
  
  @Override
  public final Set<Identifier> getInputs() {
    // The single model id is the only input, returned in a set that callers cannot modify.
    final Set<Identifier> inputs = new HashSet<Identifier>(1);
    inputs.add(this.id);
    return Collections.unmodifiableSet(inputs);
  }
  
  @Override
  public final Collection<EvaluatedKPIData<Identifier>> evaluate( final Map<Identifier, Observation<Double>> data ) {
    if ( data == null ) {
      throw new NullPointerException("Cannot evaluate when data is null");
    }
    else if ( this.isPruned || 
        !data.containsKey(this.id) || 
        UtilsMath.isMissingValue(data.get(this.id).getValue())
    ) {
      return Collections.emptyList();
    }
    
    final Observation<Double> original = data.get(this.id);
    
    //Preprocess the observation and determine if it's anomalous
    final Double processedValue = this.preprocess.transform(original).getValue();
    // A value that is missing after preprocessing is never anomalous, and the comparison is
    // strict: with a threshold of -3.0, a processed value of -3.5 is anomalous but -3.0 itself is
    // not.
    final boolean isAnomalous = !UtilsMath.isMissingValue(processedValue) && processedValue.doubleValue() < this.threshold;
    
    if ( isAnomalous ) {
      final List<EvaluatedKPIData<Identifier>> output = new ArrayList<EvaluatedKPIData<Identifier>>(1);
      
      //Score the processed value by its normal complementary CDF
      final double score = UtilsMath.Approximations.normalComplementaryCdf(processedValue);
      
      //Add the result to the list      
      output.add(new EvaluatedKPIData$EvaluatedKPIDataBuilder<Identifier>(this.id, original, MODEL_NAME, true, score).
        //Set some contextual information
        setProcessedValueInformation(processedValue, this.threshold, Double.MAX_VALUE).
        //Finally, cut the object
        build()
      );
      
      return output;
    }
    
    //Return an empty list of results
    return Collections.emptyList();
  }
  
  @Override
  public final String getName() {
    return MODEL_NAME;
  }
  
  @Override
  public final TimeRange getTrainingWindow() {
    return this.trainingWindow;
  }
  
  @Override
  public final String toString() {
    return ReadableModelConverter.convert(this);
  }
  
  @Override
  public final void setPruned() {
    this.isPruned = true;
  }
  
  @Override
  public final boolean isPruned() {
    return this.isPruned;
  }
  
  @Override
  public final int getHistoryLength() {
    // Evaluation looks only at the current observation, so no past data is needed.
    return 0;
  }
  
  @SuppressWarnings({ "unused" })
  private Object writeReplace() {
    return new VariantInvariantModel$SerializationProxy<Identifier>(this);
  }
  
  @SuppressWarnings({ "unused", "static-method" })
  private void readObject( final ObjectInputStream stream ) throws InvalidObjectException {
    // Rejects any stream that carries this class directly, so a model can only be rebuilt through
    // the proxy's readResolve and its constructor checks.
    throw new InvalidObjectException("Use of a proxy is required");
  }
  
  @Override
  public final Map<Identifier, Double> getDataAvailability() {
    // Callers get a read-only view, but it still shows later changes made through the map object
    // that was passed to setDataAvailability.
    return Collections.unmodifiableMap(this.dataAvailability);
  }
  
  @Override
  public final void setDataAvailability( final Map<Identifier, Double> dataAvailability ) {
    this.dataAvailability = dataAvailability;
  }

  @Override
  public final SerProxy getSerializationProxy() {
    // Builds a proxy from the current state, the same kind that writeReplace hands to Java
    // serialization.
    return new VariantInvariantModel$SerializationProxy<Identifier>(this);
  }
}
