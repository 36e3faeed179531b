package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.core_transforms.duplicate.DuplicateTransformers;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.python.BytePythonObservationCollectionUtils;
import com.ibm.research.time_series.core.utils.python.DoublePythonObservationCollectionUtils;
import com.ibm.research.time_series.core.utils.python.FloatPythonObservationCollectionUtils;
import com.ibm.research.time_series.core.utils.python.IntPythonObservationCollectionUtils;
import com.ibm.research.time_series.core.utils.python.LongPythonObservationCollectionUtils;
import com.ibm.research.time_series.core.utils.python.PythonObservationCollectionSupplier;
import com.ibm.research.time_series.core.utils.python.ShortPythonObservationCollectionUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Used to construct BoundTimeSeries. You may incrementally add observations to the builder. 
 * Once you have done that the builder can take the observations to construct 
 * a BoundTimeSeries using the method {@link #result()}
 *
 */
public class TSBuilder<T> {
	private MutableObservationCollection<T> observations;
	/**
	 * This is static, so it is shared by every builder. While it is null, result() and result(trs)
	 * always use plain collections.
	 */
	public static PythonObservationCollectionSupplier supplier = null;
	public TSBuilder() {
		this.observations = new MutableObservationCollection<T>();
	}
	
	public TSBuilder(int initialCapacity) {
		this.observations = new MutableObservationCollection<T>(initialCapacity);
	}
	
	/** Returns the number of observations stored in the builder */
	public int size() {
		return this.observations.size();
	}
	
	/** Returns true if there are no observations in the builder */
	public boolean isEmpty() {
		return this.observations.isEmpty();
	}
	
	/** Adds a new observation to the builder from a long time tick and a value*/
	public TSBuilder<T> add(long timeTick, T v) {
		this.observations.add(new Observation<T>(timeTick, v));
		return this;
	}
	
	/** Adds a new observation to the builder from an another observation */
	public TSBuilder<T> add(Observation<T> observation) {
		this.observations.add(observation);
		return this;
	}
	
	/** Adds a collection of new observations to the builder */
	public TSBuilder<T> addAll(Iterable<Observation<T>> observations) {
		observations.forEach(this.observations::add);
		return this;
	}
	
	/** Adds a set of observation to the builder */
	@SuppressWarnings("unchecked")
	public TSBuilder<T> addAll(Observation<T>... observations) {
		this.observations.addAll(Arrays.asList(observations));
		return this;
	}
	
	/** Empties contents of the builder */
	public void clear() {
		// The collection is replaced rather than emptied, so anything still referencing the old
		// one keeps its observations.
		this.observations = new MutableObservationCollection<T>();
	}
	
	/** Builds a BoundTimeSeries with the given TRS, combining values of duplicate time ticks with the given function */
	public BoundTimeSeries<T> result(TRS trs, UnaryMapFunction<List<T>, T> aggregationFunction) {
		// Observations with equal time ticks are merged into one value by the aggregation function
		// before materializing.
		return new BoundTimeSeries<T>(TimeSeries.fromObservations(observations, false, trs).transform(DuplicateTransformers.combineDuplicateTimeTicks(aggregationFunction)).materialize());
	}
	
	/** Copies time ticks and primitive values into direct buffers; falls back to the plain collection on failure or non-primitive values */
	@SuppressWarnings("unchecked")
	private BoundTimeSeries<T> toPythonTimeSeries(T firstT, TRS trs) {
		// The shift by 3 gives 8 bytes per long. For example, 100 observations need 800 bytes.
		// Buffers are little-endian and allocated direct.
		LongBuffer times = ByteBuffer.allocateDirect(observations.size()<<3).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
		times.put(observations.stream().mapToLong(Observation::getTimeTick).toArray());
		times.position(0);
		ObservationCollection observs = null;
		try { 
			// The value type is chosen from the first non-null value only. A later value of
			// another type or a null fails its cast or unboxing, which lands in the catch
			// fallback.
			if(firstT instanceof Double) {
				DoubleBuffer values = ByteBuffer.allocateDirect(observations.size()<<3).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer();
				values.put(observations.stream().mapToDouble(o->((Double)o.getValue())).toArray());
				// The position is reset after put so that readers start at the first value.
				values.position(0);
				DoublePythonObservationCollectionUtils utils = new DoublePythonObservationCollectionUtils(times, values);
				observs =  supplier.get(times, values, utils, observations.getMinIAT(), observations.getMaxIAT(), trs);
			}
			else if(firstT instanceof Long) {
				LongBuffer values = ByteBuffer.allocateDirect(observations.size()<<3).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
				values.put(observations.stream().mapToLong(o->((Long)o.getValue())).toArray());
				values.position(0);
				LongPythonObservationCollectionUtils utils = new LongPythonObservationCollectionUtils(times, values);
				observs = supplier.get(times, values, utils, observations.getMinIAT(), observations.getMaxIAT(), trs);
	
			}
			else if(firstT instanceof Integer) {
				// The shift by 2 gives 4 bytes per int. For example, 100 observations need 400
				// bytes.
				IntBuffer values = ByteBuffer.allocateDirect(observations.size()<<2).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
				values.put(observations.stream().mapToInt(o->((Integer)o.getValue())).toArray());
				values.position(0);
				IntPythonObservationCollectionUtils utils = new IntPythonObservationCollectionUtils(times, values);
				observs = supplier.get(times, values, utils, observations.getMinIAT(), observations.getMaxIAT(), trs);
	
			}
			else if(firstT instanceof Float) {
				FloatBuffer values = ByteBuffer.allocateDirect(observations.size()<<2).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
				// Floats are copied with a loop because streams have no float specialization.
				float [] floatValues = new float[observations.size()];
				int index = 0;
				for(Observation<T> o: observations)
					floatValues[index++]= (Float)o.getValue();
				values.put(floatValues);
				values.position(0);
				FloatPythonObservationCollectionUtils utils = new FloatPythonObservationCollectionUtils(times, values);
				observs = supplier.get(times, values, utils, observations.getMinIAT(), observations.getMaxIAT(), trs);
	
			}
			else if(firstT instanceof Short) {
				// The shift by 1 gives 2 bytes per short.
				ShortBuffer values = ByteBuffer.allocateDirect(observations.size()<<1).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
				short [] shortValues = new short[observations.size()];
				int index = 0;
				for(Observation<T> o: observations)
					shortValues[index++]= (Short)o.getValue();
				values.put(shortValues);
				values.position(0);
				ShortPythonObservationCollectionUtils utils = new ShortPythonObservationCollectionUtils(times, values);
				observs = supplier.get(times, values, utils, observations.getMinIAT(), observations.getMaxIAT(), trs);
	
			}
			else if(firstT instanceof Byte) {
				// Byte values take one byte each, so no shift is needed.
				ByteBuffer values = ByteBuffer.allocateDirect(observations.size()).order(ByteOrder.LITTLE_ENDIAN);
				byte[] byteValues = new byte[observations.size()];
				int index = 0;
				for(Observation<T> o: observations)
					byteValues[index++]= (Byte)o.getValue();
				values.put(byteValues);
				values.position(0);
				BytePythonObservationCollectionUtils utils = new BytePythonObservationCollectionUtils(times, values);
				observs = supplier.get(times, values, utils, observations.getMinIAT(), observations.getMaxIAT(), trs);
			}
			else {
				// For non-primitive values with no TRS, the builder's own collection is used
				// directly rather than copied.
				if(trs!=null)
					observs =  new MutableObservationCollection<>(observations, trs);
				else 
					observs =  observations;
			}
		}
		catch(Exception e) {
			if(trs!=null)
				observs =  new MutableObservationCollection<>(observations, trs);
			else 
				observs =  observations;
		}
		return new BoundTimeSeries<T>(new ImmutableObservationCollection<>(observs));
	}
	
	/** Builds a BoundTimeSeries from the builder contents with the given TRS */
	public BoundTimeSeries<T> result(TRS trs) {
		// An empty builder or an unset supplier skips direct buffers entirely.
		if(!observations.isEmpty() && supplier!=null) {
			// If every value is null, orElseGet builds the plain collection.
			return observations.stream().filter(o->o.getValue()!=null).findFirst().map(firstO -> {
				T firstT = firstO.getValue();
				
				return toPythonTimeSeries(firstT, trs);
				
		}).orElseGet(()-> new BoundTimeSeries<T>(new ImmutableObservationCollection<>(new MutableObservationCollection<>(observations, trs))));
		}
		else {
			return new BoundTimeSeries<T>(new ImmutableObservationCollection<>(new MutableObservationCollection<>(observations, trs)));
		}
	}
	
	/** Builds a BoundTimeSeries from the builder contents */
	public BoundTimeSeries<T> result() {
		if(!observations.isEmpty() && supplier!=null) {
			return observations.stream().filter(o->o.getValue()!=null).findFirst().map(firstO -> {
				T firstT = firstO.getValue();
				
				return toPythonTimeSeries(firstT, null);
				
		}).orElseGet(()-> new BoundTimeSeries<T>(new ImmutableObservationCollection<>(observations)));
		}
		else {
			return new BoundTimeSeries<T>(new ImmutableObservationCollection<>(observations));
		}
	}
	
	/** Builds a BoundTimeSeries, combining values of duplicate time ticks with the given function */
	public BoundTimeSeries<T> result(UnaryMapFunction<List<T>, T> aggregationFunction) {
		// This does the same as the TRS overload, without applying a TRS.
		return TimeSeries.fromObservations(observations, false).transform(DuplicateTransformers.combineDuplicateTimeTicks(aggregationFunction)).materialize();
	}
}
