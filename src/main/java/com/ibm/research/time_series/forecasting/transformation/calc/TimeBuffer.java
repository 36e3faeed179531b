package com.ibm.research.time_series.forecasting.transformation.calc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Collects up to a fixed number of times, in the order appended.
 */
class TimeBuffer implements Serializable, Cloneable {
	private static final long serialVersionUID = 4645209571913431473L;

	private final long[] buffer;
	private int count = 0;

	TimeBuffer(int size) {
		buffer = new long[size];
	}

	void append(long time) {
		if (count == buffer.length)
			throw new IllegalStateException("time buffer is full");
		buffer[count++] = time;
	}

	/**
	 * @return a copy of the times appended so far
	 */
	long[] getBuffer() {
		return Arrays.copyOf(buffer, count);
	}
}
