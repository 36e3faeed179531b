/*
 * Serialized form of SimpleRobustBoundsModel. It stores the key and the training window directly
 * and the composite percentile as bytes. On reading it rebuilds the model through the
 * package-level constructor that takes a byte marker.
 */
package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.serialization.UtilsJavaSerialization;
import com.ibm.research.time_series.ml.data.TimeRange;

final class SimpleRobustBoundsModel$SerializationProxy<T> implements SerProxy{
	private static final long serialVersionUID = 1514495553860606099L;
	private final T id;
	private final TimeRange trainingWindow;
	private byte[] compositePercentileByteArray;
	
	public SimpleRobustBoundsModel$SerializationProxy(SimpleRobustBoundsModel<T> instance) {
		this.id = ((SimpleRobustBoundsModel<T>) instance).id;
		this.trainingWindow = ((SimpleRobustBoundsModel<T>) instance).trainingWindow;
		// The percentile is converted to bytes at proxy construction, so later updates to the
		// model are not captured.
		this.compositePercentileByteArray = UtilsJavaSerialization.obj2bytes(((SimpleRobustBoundsModel<T>) instance).compositePercentile);
	}
	
	@Override
	public final Object readResolve() {
		// No bytes, or bytes that do not decode to a CompositePercentile, resolve to null rather
		// than throwing.
		if( this.compositePercentileByteArray == null ) return null;					
		
		final CompositePercentile compositePercentile = (CompositePercentile) UtilsJavaSerialization.bytes2obj(this. compositePercentileByteArray, CompositePercentile.class.getSimpleName());
		if( compositePercentile == null ) return null;
		
		// The marker byte only selects the package-level constructor, which forwards to the
		// private one; its value is ignored.
		return new SimpleRobustBoundsModel<>(this.id, this.trainingWindow, compositePercentile, (byte) 0);												
	}

}
