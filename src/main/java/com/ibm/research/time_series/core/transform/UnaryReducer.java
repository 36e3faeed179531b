/*
 * Reduces each segment of the input series to one value of type OUT, giving one output observation
 * per input observation in the materialized range.
 */
package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

public abstract class UnaryReducer<IN, OUT> extends UnaryTransform<Segment<IN>, OUT> {


	@Override
	public ObservationCollection<OUT> evaluate(long from, long to, boolean includeHistoricalValue) {

		// Only the value is replaced; each result keeps the time tick of the observation whose
		// segment produced it.
		return timeSeries.mapObservation((obs) -> new Observation<>(obs.getTimeTick(), reduceSegment(obs.getValue()) ))
				.materialize(from, to, includeHistoricalValue);
	}


	public abstract OUT reduceSegment(Segment<IN> indexedDoublePair);
}
