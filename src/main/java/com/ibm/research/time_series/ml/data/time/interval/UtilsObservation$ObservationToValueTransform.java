/*
 * A raw-typed pointwise transform that maps each observation to its own value and passes null
 * input through as null; UtilsObservation.asIterableValue builds it through the byte constructor.
 */
package com.ibm.research.time_series.ml.data.time.interval;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

@SuppressWarnings("rawtypes")
final class UtilsObservation$ObservationToValueTransform<T> extends PointwiseTransform {
		private static final long serialVersionUID = -5051488235684902932L;
		
		private UtilsObservation$ObservationToValueTransform() {
		}
		
		@Override
		public final PointwiseTransform<Observation<T>, T> clone() {
			// The transform keeps no fields, so a clone is just a new instance.
			return new UtilsObservation$ObservationToValueTransform<T>();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public final Object transform(Object arg0) {
			final Observation<T> typed = (Observation<T>)arg0;
			if(typed==null) return null;
			return typed.getValue();
		}
		
		// package-level constructor used by UtilsObservation
		UtilsObservation$ObservationToValueTransform(byte b) {
			// The byte argument only picks this package-visible constructor over the private one;
			// its value is ignored.
			this();
		}
	}
