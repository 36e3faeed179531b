/*
 * Non-seasonal model that keeps one running CompositePercentile for one key. Each evaluated
 * observation first updates the percentile and then reports its current bounds as the baseline. It
 * serves as the fallback of RobustBoundsModelTrainer. Pruning and data availability are fixed, and
 * Java serialization always goes through SimpleRobustBoundsModel$SerializationProxy.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData$EvaluatedKPIDataBuilder;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile;
import com.ibm.research.time_series.ml.analytics.math.percentile.UtilsPercentile;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.util.UtilsCollections;
import com.ibm.research.time_series.ml.anomaly_detection.AlarmUtil$KnownAlgorithms;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Triple;

public final class SimpleRobustBoundsModel<T> implements Model<T> {
	private static final long serialVersionUID = -6266853480520254130L;
	
	private static final String uniqueNameSpace = AlarmUtil$KnownAlgorithms.SIMPLE_ROBUST_BOUNDS.getUniqueNameSpace();
	final T id;
	final TimeRange trainingWindow;
	/**
	 * Mutated by evaluate and the training constructor; read directly by the serialization proxy.
	 */
	final CompositePercentile compositePercentile;
	
	public SimpleRobustBoundsModel(T id, TimeRange trainingWindow) {
		this.id = id;
		this.trainingWindow = trainingWindow;
		this.compositePercentile = new CompositePercentile();
	}
	
	public SimpleRobustBoundsModel(T id) {
		// Uses the range 0 to 1 with an empty percentile.
		this(id, new TimeRange(0L, 1L));
	}
	
	private SimpleRobustBoundsModel(T id, TimeRange trainingWindow,CompositePercentile compositePercentile) {
		this.id = id;
		this.trainingWindow = trainingWindow;
		this.compositePercentile = compositePercentile;
	}
	
	/**
	 * Values for which UtilsMath.isMissingValue holds are skipped, so an all-missing input leaves
	 * the percentile empty.
	 */
	SimpleRobustBoundsModel(T id, TimeRange trainingWindow, Iterable<Double> trainingData ) {
		this.id= id;
		this.trainingWindow = trainingWindow;
		this.compositePercentile = new CompositePercentile();
		for(Double d: trainingData) {
			if( UtilsMath.isMissingValue(d) ) continue;
			this.compositePercentile.addObservation(d);
		}
	}

	@Override
	public final Collection<EvaluatedKPIData<T>> evaluate(Map<T, Observation<Double>> data) {
		// A null map throws; a map without this key, or whose value is missing, gives an empty
		// list instead.
		if( data == null ) {
			throw new NullPointerException("Cannot evaluate when data is null");
		}else {
			final List<EvaluatedKPIData<T>> returnedValue = new ArrayList<>(1);
			if( data.containsKey(this.id) == false ) {
				// model could not process but there is no error
				return returnedValue;
			}
					
			Observation<Double> observationToProcess = data.get(this.id);
			Double valueToProcess = observationToProcess.getValue();
			
			if( UtilsMath.isMissingValue(valueToProcess) ) {
				return returnedValue;
			}
						
			// update the compositePercentile and return its current bounds
			Triple<Double, Double, Double> bounds = UtilsPercentile.updateAndGetBounds(this.compositePercentile, valueToProcess, 4);
			if( bounds == null ) {
				return returnedValue;
			}
			
			// The result always carries the anomaly flag false and score 1.0. The middle of the
			// triple becomes the baseline, and the left and right become the bounds.
			returnedValue.add(new EvaluatedKPIData$EvaluatedKPIDataBuilder(this.id, observationToProcess, AlarmUtil$KnownAlgorithms.SIMPLE_ROBUST_BOUNDS.getUniqueNameSpace(), false, 1.0).
					setBaselineInformation(bounds.getMiddle(), bounds.getLeft(), bounds.getRight()).
					build());
			
			return returnedValue;
		}	
	}
	
	@Override
	public final Set<T> getInputs() { return UtilsCollections.asSet(this.id);	}

	@Override
	public final Map<T, Double> getDataAvailability() { return null; }

	@Override
	public final void setDataAvailability(Map<T, Double> dataDensity) {
		throw new UnsupportedOperationException("Modifying the data availability is not supported for the simple robust bounds algorithm");
	}

	@Override
	public final String getName() { return SimpleRobustBoundsModel.uniqueNameSpace; }

	@Override
	public final TimeRange getTrainingWindow() { return this.trainingWindow; }

	@Override
	public final void setPruned() {
		throw new UnsupportedOperationException("Model pruning is not supported for the simple robust bounds algorithm");
	}

	@Override
	public final boolean isPruned() { return true; }

	@Override
	public final int getHistoryLength() { return 0; }
	
	// --------------- serialization infrastructure -----------------------
	private Object writeReplace() {
		// Replaces this instance with the proxy whenever it is written, so readObject below is
		// reached only by streams not produced this way.
		return new SimpleRobustBoundsModel$SerializationProxy<>(this);
	}

	private void readObject(ObjectInputStream stream) throws InvalidObjectException {
		throw new InvalidObjectException("Use of a proxy is required");
	}
	
	@Override
	public final SerProxy getSerializationProxy() {
		return new SimpleRobustBoundsModel$SerializationProxy<>(this);
	}
	
	// package-level entry to the private constructor, used by the serialization proxy
	SimpleRobustBoundsModel(Object id, TimeRange trainingWindow, CompositePercentile compositePercentile, byte marker) {
		this((T) id, trainingWindow, compositePercentile);
	}
	
}
