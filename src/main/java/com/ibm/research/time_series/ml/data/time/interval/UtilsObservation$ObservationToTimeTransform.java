/*
 * A raw-typed pointwise transform that maps each observation to its time tick, boxed as a Long,
 * and passes null input through as null; UtilsObservation.asIterableTime builds it through the
 * byte constructor.
 */
package com.ibm.research.time_series.ml.data.time.interval;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

@SuppressWarnings("rawtypes")
final class UtilsObservation$ObservationToTimeTransform<T> extends PointwiseTransform {
		private static final long serialVersionUID = -584199990990619607L;
		
		private UtilsObservation$ObservationToTimeTransform() {
		}
		
		@Override
		public final PointwiseTransform<Observation<T>, Long> clone() {
			// The transform holds no state, so a new empty instance is a full copy.
			return new UtilsObservation$ObservationToTimeTransform<T>();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public final Object transform(Object arg0) {
			final Observation<T> typed = (Observation<T>)arg0;
			if(typed==null) return null;
			return Long.valueOf(typed.getTimeTick());
		}
		
		// package-level constructor used by UtilsObservation
		UtilsObservation$ObservationToTimeTransform(byte b) {
			// The byte argument only tells this package-visible constructor apart from the private
			// one; its value is ignored.
			this();
		}
	}
