/*
 * Supplies defaults so a subclass need only write the single-pair transform, and the name comes
 * from the runtime class.
 */
package com.ibm.research.time_series.forecasting.transformation;

import com.ibm.research.time_series.forecasting.PMException;

/**
 * Base of transforms: the batch transform runs the single one over each pair, untransform is the
 * identity, and reset does nothing.
 */
public abstract class AbstractDataTransform implements IReversibleDataTransform {
	private static final long serialVersionUID = -3962470936236377349L;

	@Override
	public TransformedData transform(long[] times, double[] values) throws PMException {
		// Stays null until some pair yields data, so empty arrays or all-null results return null.
		TransformedData result = null;
		for (int i = 0; i < times.length; i++) {
			TransformedData d = transform(times[i], values[i]);
			// Later data is merged onto the earlier result, keeping input order.
			if (d != null)
				result = result == null ? d : result.merge(d);
		}
		return result;
	}

	@Override
	public double untransform(long time, double value) {
		return value;
	}

	@Override
	public String getTransformerName() {
		return getClass().getSimpleName();
	}

	@Override
	public void reset() {
	}

	@Override
	public AbstractDataTransform clone() {
		try {
			// This is a shallow copy, so subclasses holding arrays or other mutable state must
			// copy them, as CompositeDataTransform does.
			return (AbstractDataTransform) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		return getTransformerName();
	}
}
