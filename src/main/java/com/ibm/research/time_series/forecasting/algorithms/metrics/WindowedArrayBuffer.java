/*
 * Fixed-size circular store of double rows that keeps the most recent appends and indexes them
 * from oldest to newest. appendRow overwrites the oldest slot once the buffer is full. getRow
 * translates a logical offset into the physical slot. copy duplicates every row, so a copy and its
 * source share no arrays.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

import java.io.Serializable;

class WindowedArrayBuffer implements Serializable, Cloneable {
	private static final long serialVersionUID = 7114528936342549586L;
	
	double[][] buffer;
	int appendCount = 0;
	
	public WindowedArrayBuffer(int bufferSize) {
		this.buffer = new double[bufferSize][];
	}

	public final int numberOfRows() {
		return this.buffer.length;
	}
	
	public final int numberOfAppends() {
		return appendCount;
	}
	
	public final void appendRow(double[] values) {
		// Stores the caller's array itself, not a copy, so callers must not reuse it after
		// appending.
		this.buffer[this.appendCount % this.buffer.length] = values;
		this.appendCount++;
	}

	public final double[] getRow(int idx) {
		// Once full, offset 0 means the oldest retained append: with 4 slots and 6 appends,
		// getRow(0) maps to index 2, the third append.
		if (this.appendCount >= this.buffer.length) {
			idx = this.appendCount - this.buffer.length + idx;
		}
		
		return this.buffer[idx % this.buffer.length];
	}
	
	public final void clear() {
		appendCount = 0;
		for (int i = 0; i < this.buffer.length; i++) {
			this.buffer[i] = null;
		}
	}

	public final WindowedArrayBuffer copy() {
		try {
			WindowedArrayBuffer newBuff = (WindowedArrayBuffer) super.clone();
			newBuff.buffer = new double[this.buffer.length][];
			for (int i = 0; i < newBuff.buffer.length; i++) {
				if (this.buffer[i] != null) {
					newBuff.buffer[i] = new double[this.buffer[i].length];
					for (int j = 0; j < this.buffer[i].length; j++) {
						newBuff.buffer[i][j] = this.buffer[i][j];
					}
				} else {
					newBuff.buffer[i] = null;
				}
			}
			return newBuff;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public Object clone() {
		return this.copy();
	}
}
