package com.ibm.research.time_series.core.observation;

import com.ibm.research.time_series.core.utils.TRS;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Objects;

/**
 * A single value of a time series at a time tick.
 *
 * @param <T> the value type
 */
public class Observation<T> implements Serializable {
	private static final long serialVersionUID = -2719378476395046466L;
	private final long timeTick;
	private final T value;

	public Observation(long timeTick, T value) {
		this.timeTick = timeTick;
		this.value = value;
	}

	public Observation(Observation<T> other) {
		this(other.timeTick, other.value);
	}

	public long getTimeTick() {
		return timeTick;
	}

	public T getValue() {
		return value;
	}

	/** The tick as a date-time in the given time reference system. */
	public ZonedDateTime getTimestamp(TRS trs) {
		return trs.toZonedDateTime(timeTick);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Observation)) return false;
		Observation<?> other = (Observation<?>) o;
		return timeTick == other.timeTick && Objects.deepEquals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Arrays.deepHashCode(new Object[]{timeTick, value});
	}

	@Override
	public String toString() {
		return "TimeStamp: " + timeTick + "     Value: " + value;
	}
}
