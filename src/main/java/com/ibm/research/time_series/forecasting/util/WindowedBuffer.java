package com.ibm.research.time_series.forecasting.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This is a utility class, which is used to deal with items in a circular buffer manner. It allows for
 * an easy circular retrieval of multiple items as well as an individual retrieval of them. 
 */
public class WindowedBuffer implements Serializable, Cloneable {
	private static final long serialVersionUID = 9078274349194658496L;
	
	private double buffer[];
	private int appendCount = 0;

	private double initialValue;

	public WindowedBuffer(int length, double initialValue) {
		buffer = new double[length];
		this.initialValue = initialValue;
		clear();
	}

	public void append(double value) {
		// Once full, each append overwrites the oldest item.
		int position = appendCount % buffer.length;
		buffer[position] = value;
		appendCount++;
	}

	public int getBufferSize() {
		return buffer.length;
	}

	/**
	 * This method allows to retrieve all items in a buffer in oldest-first manner.
	 * @return a copy of the buffer items in chronologic order.
	 */
	public double[] getWindowedBuffer() {
		double windowedBuffer[] = new double[buffer.length];
		int indexOfOldestItem = getIndexOfOldestItem();
		int windowIdx = 0;
		// While not yet full, reading starts at slot 0 and the unfilled slots show initialValue at
		// the end.
		if (indexOfOldestItem < 0) {
			windowIdx = 0;
		} else {
			// Length 4 after 6 appends gives oldest index 2, so slots 2, 3, 0, 1 are read, holding
			// appends 2 to 5.
			windowIdx = indexOfOldestItem % buffer.length;
		}
		for (int i=0; i<buffer.length; i++) {
			if (windowIdx == buffer.length) {
				windowIdx -= buffer.length;
			}
			
			windowedBuffer[i] = buffer[windowIdx];
			windowIdx++;
		}
		return windowedBuffer;
	}

	/**
	 * The index of the oldest item still held in the buffer, from 0 to n. If it returns -1, that means that the buffer
	 * has not been filled yet.
	 * @return the oldest item index.
	 */
	public int getIndexOfOldestItem() {
		return Math.max(-1, appendCount - buffer.length);
	}

	/**
	 * Retrieves an item by the position at which it was appended.
	 * @param index 
	 * the append position from which to retrieve the value. It must still be held in the buffer, i.e.
	 * appendCount - bufferSize <= index < appendCount; (getAppendCount() - 1) retrieves the most recent one.
	 * @return the value at the given position.
	 */
	public double get(int index) {
		if (index < appendCount - buffer.length || index >= appendCount) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		// Until the buffer has wrapped, the append position equals the slot.
		if (appendCount > buffer.length) { // the index is necessarily index >= appendCount - buffer.length
			// Length 4 after 6 appends: index 3 becomes 1, then (1 + 2) % 4 = 3, the slot append 3
			// was written to.
			index -= appendCount - buffer.length;
			index = (index + appendCount % buffer.length) % buffer.length;
		}
		return buffer[index];
	}

	public void clear() {
		for (int k = 0; k < buffer.length; k++) {
			buffer[k] = initialValue;
		}
		appendCount = 0;
	}

	public int getAppendCount() {
		return appendCount;
	}
	
	@Override
	public String toString() {
		return "[buffer="+Arrays.toString(buffer)+", appendCount="+appendCount+", initialValue="+initialValue+
				"]";
	}
	
	@Override
	public WindowedBuffer clone() {
		try {
			WindowedBuffer inst = (WindowedBuffer)super.clone();
			// The array is copied so a clone and its source do not share storage.
			inst.buffer = Arrays.copyOf(buffer, buffer.length);
			return inst;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + appendCount;
		result = prime * result + Arrays.hashCode(buffer);
		long temp;
		temp = Double.doubleToLongBits(initialValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WindowedBuffer other = (WindowedBuffer) obj;
		// appendCount takes part, so equal contents reached by different numbers of appends are
		// not equal.
		if (appendCount != other.appendCount)
			return false;
		if (!Arrays.equals(buffer, other.buffer))
			return false;
		if (Double.doubleToLongBits(initialValue) != Double
				.doubleToLongBits(other.initialValue))
			return false;
		return true;
	}
	
}
