/*
 * Emits the first difference of the series: each output at a tick is that value minus the one
 * before it.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

class DifferenceTransform extends UnaryTransform<Double, Double>{

	@Override
	public ObservationCollection<Double> evaluate(long from, long to, boolean fromInclusive) {
		// The range is widened by one tick at the start so a point just before from can serve as
		// the previous value. The first materialized observation only seeds tempObs and produces
		// no output. E.g. values 5, 8, 6 give 3 then -2.
		ObservationCollection<Double> m = this.getTimeSeries().materialize(from-1, to, fromInclusive);
		final TSBuilder<Double> builder= Observations.newBuilder();
		Observation<Double> tempObs = null;
		for(Observation<Double> curr:m) {
			if(tempObs!=null) {
				Double diff = curr.getValue()-tempObs.getValue();
				Observation<Double> diffObs = new Observation<Double>(curr.getTimeTick(), diff);
				builder.add(diffObs);
			}
			tempObs = curr;
		}
		return builder.result();
	}
	
	@Override
	public long getWindow() {
		return 2;
	}
	
	@Override
	public long getStep() {
		return 1;
	}
}
