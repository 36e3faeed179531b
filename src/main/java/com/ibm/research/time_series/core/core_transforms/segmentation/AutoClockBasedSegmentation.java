package com.ibm.research.time_series.core.core_transforms.segmentation;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Set;
import java.util.TreeSet;

class AutoClockBasedSegmentation<T> extends  UnaryTransform<T, Segment<T>> {

	private Set<Long> clockTimes;
	private int minSampleSize;
	private double factor;



	AutoClockBasedSegmentation(Set<Long> clockTimes, double factor, int minSampleSize) {
		this.minSampleSize = minSampleSize;
		this.clockTimes = clockTimes;
		this.factor = factor;
	}

	AutoClockBasedSegmentation(Set<Long> clockTimes, double factor) {
		this(clockTimes, factor, 2);
	}

	/**
	 * Build segments based on a clock loop (5am, 9am, 11am) and then calculate a average inter-arrival
	 * time of the data to map the average inter-arrival time onto a clock time (factor is used to adjust
	 * how close the average inter-arrival times maps onto the clock-times)
	 */
	@Override
	public ObservationCollection<Segment<T>> evaluate(long tick1, long tick2, boolean inclusiveTick1) {
		
		ObservationCollection<T> values = timeSeries.getValues(tick1, tick2, inclusiveTick1);
		
		if (values.size() < minSampleSize)
			throw new TSRuntimeException("cannot calculate average inter-arrival-time as there is not enough data");

		double sumTime = 0;
		Observation<T> last = null;
		for (Observation<T> o : values) {
			if (last != null) {
				sumTime += (o.getTimeTick() - last.getTimeTick());		
			}
			last = o;
		}
		
		// The average gap is the sum of gaps over (n - 1). For ticks 0, 10 and 30 the gaps are 10
		// and 20, so the average is 15.
		double averageTime = sumTime / (values.size() - 1);
		
		// The cast truncates toward zero. An average of 15 with factor 2.5 gives 37.
		long factoredTime = (long) (averageTime * factor);
		
		TreeSet<Long> sortedClocks = new TreeSet<>(clockTimes);
		
		Long correctedClockTime = null;

		// This picks the smallest clock time at or above factoredTime. For clocks {20, 60} and 37
		// it picks 60, and null when every clock is smaller.
		correctedClockTime = sortedClocks.ceiling(factoredTime);

		if (correctedClockTime != null) {
			// The chosen clock time is passed as both arguments of segmentByTime.
			return timeSeries.segmentByTime(correctedClockTime, correctedClockTime).getValues(tick1, tick2, inclusiveTick1);
		} else {
			throw new TSRuntimeException("the inter-arrival-time * factor = " + factoredTime + " is greater than the largest clock time");
		}
		
	}
	@Override
	public Object clone() {
		return new AutoClockBasedSegmentation<>(clockTimes, factor, minSampleSize);

	}

}
