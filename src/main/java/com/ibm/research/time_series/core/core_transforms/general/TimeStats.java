package com.ibm.research.time_series.core.core_transforms.general;

import java.io.Serializable;

/**
 * Summary of the time ticks of a series: its first and last tick and the gaps between
 * consecutive observations. With fewer than two observations the gaps are 0 and the mean is NaN.
 */
public class TimeStats implements Serializable {

	private static final long serialVersionUID = 2785204826536374127L;

	public final long count;
	public final long first;
	public final long last;
	public final long minInterArrivalTime;
	public final long maxInterArrivalTime;
	public final double meanInterArrivalTime;

	public TimeStats(long count, long first, long last, long minInterArrivalTime, long maxInterArrivalTime, double meanInterArrivalTime) {
		this.count = count;
		this.first = first;
		this.last = last;
		this.minInterArrivalTime = minInterArrivalTime;
		this.maxInterArrivalTime = maxInterArrivalTime;
		this.meanInterArrivalTime = meanInterArrivalTime;
	}

	public long count() {
		return count;
	}

	public long first() {
		return first;
	}

	public long last() {
		return last;
	}

	public long minInterArrivalTime() {
		return minInterArrivalTime;
	}

	public long maxInterArrivalTime() {
		return maxInterArrivalTime;
	}

	public double meanInterArrivalTime() {
		return meanInterArrivalTime;
	}

	@Override
	public String toString() {
		return "count:" + count + "\nfirst:" + first + "\nlast:" + last + "\nmin inter-arrival-time:" + minInterArrivalTime
				+ "\nmax inter-arrival-time:" + maxInterArrivalTime + "\nmean inter-arrival-time:" + meanInterArrivalTime;
	}
}
