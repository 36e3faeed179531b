package com.ibm.research.time_series.ml.analytics.model;

import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;

/**
 * A CompositeModel which allows for training window changes
 *
 * @param <I> the type of the input ID
 * @param <M> the type of delegate model to wrap
 */
public class StreamingCompositeModel<M extends Model<I>, I> extends CompositeModel<M, I> {
	
	private static final long serialVersionUID = -4943450610526241588L;
	
	/**
	 * This window overrides the one held by CompositeModel; setTrainingWindow changes only this
	 * field.
	 */
	TimeRange streamingTrainingWindow;

	public StreamingCompositeModel(String name, TimeRange tRange) {
		super(name, tRange);
		streamingTrainingWindow = tRange;
	}

	public void setTrainingWindow(TimeRange tRange) {
		streamingTrainingWindow = tRange;
	}

	@Override
	public TimeRange getTrainingWindow() {
		return streamingTrainingWindow;
	}

	
	/**
	 * The hash depends on the mutable training window. Do not call setTrainingWindow while the
	 * model is a key in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((streamingTrainingWindow == null) ? 0 : streamingTrainingWindow.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Exact class comparison means a subclass instance is never equal to this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		@SuppressWarnings("rawtypes")
		StreamingCompositeModel other = (StreamingCompositeModel) obj;
		if (streamingTrainingWindow == null) {
			if (other.streamingTrainingWindow != null) {
				return false;
			}
		} else if (!streamingTrainingWindow.equals(other.streamingTrainingWindow)) {
			return false;
		}
		return true;
	}

	/**
	 * Write replace to serialize the fields of StreamingCompositeModel through a proxy
	 * @return SerializationProxy object
	 */
	private Object writeReplace() {
		// Serialization always goes through the proxy; readObject below rejects any stream that
		// holds this class directly.
		return new StreamingCompositeModel$SerializationProxy<M,I>(this);
	}

	private void readObject(ObjectInputStream stream) throws InvalidObjectException {
		throw new InvalidObjectException("Use of a proxy is required");
	}
	
}
