/*
 * Holds two final values with value equality, so pairs work as map keys or set members when both
 * parts do.
 */
package com.ibm.research.time_series.core.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * An immutable pair of values.
 */
public class Pair<L, R> implements Serializable {
	private static final long serialVersionUID = 2380414938541829462L;
	public final L left;
	public final R right;

	public Pair(L left, R right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Pair)) return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		// Objects.equals lets either part be null; only the values are compared, not the type
		// parameters.
		return Objects.equals(left, other.left) && Objects.equals(right, other.right);
	}

	@Override
	public int hashCode() {
		return Objects.hash(left, right);
	}

	@Override
	public String toString() {
		return "(" + left + "," + right + ")";
	}
}
