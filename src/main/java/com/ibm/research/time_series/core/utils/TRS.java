/*
 * Maps integer ticks to epoch milliseconds and date-times and back, using a start time and a fixed
 * granularity that are both converted to whole milliseconds.
 */
package com.ibm.research.time_series.core.utils;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * Time reference system: tick i stands for startTime + i * granularity.
 */
public class TRS implements Serializable {
	private static final long serialVersionUID = -4394125627433613838L;
	private final Duration granularity;
	private final ZonedDateTime startTime;

	private TRS(Duration granularity, ZonedDateTime startTime) {
		this.granularity = granularity;
		this.startTime = startTime;
	}

	public static TRS of(Duration granularity, ZonedDateTime startTime) {
		return new TRS(granularity, startTime);
	}

	public ZonedDateTime getStartTime() {
		return startTime;
	}

	public Duration getGranularity() {
		return granularity;
	}

	/** The epoch millisecond at which the given tick starts. */
	public long toLongLower(long tick) {
		// Long arithmetic wraps silently on overflow, and toMillis drops any sub-millisecond part
		// of the granularity.
		return startTime.toInstant().toEpochMilli() + tick * granularity.toMillis();
	}

	/** The tick that holds the given epoch millisecond. */
	public long toIndex(long epochMillis) {
		// floorDiv rounds toward negative infinity: with a granularity of 1000 ms, a time 1 ms
		// before the start gives tick -1, not 0. A granularity under 1 ms makes the divisor 0,
		// which throws ArithmeticException.
		return Math.floorDiv(epochMillis - startTime.toInstant().toEpochMilli(), granularity.toMillis());
	}

	public ZonedDateTime toZonedDateTime(long tick) {
		// The result is expressed in the start time's zone.
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(toLongLower(tick)), startTime.getZone());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TRS)) return false;
		TRS other = (TRS) o;
		// ZonedDateTime.equals also compares zones, so two systems whose start times are the same
		// instant in different zones are unequal.
		return granularity.equals(other.granularity) && startTime.equals(other.startTime);
	}

	@Override
	public int hashCode() {
		return Objects.hash(granularity, startTime);
	}

	@Override
	public String toString() {
		return "TRS(granularity=" + granularity + ", startTime=" + startTime + ")";
	}
}
