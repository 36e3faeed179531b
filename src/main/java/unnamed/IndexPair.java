package unnamed;

/**
 * A wrapper for a pair of indices
 */
public final class IndexPair implements Comparable {
	public int row;
	public int col;

	public IndexPair(int row, int col) {
		this.row = row;
		this.col = col;
	}

	/**
	 * Orders by row + col, then by row, and returns 0 exactly when equals is true. E.g. (1,2)
	 * sorts before (0,4) since 3 < 4, and (2,1) sorts after (1,2).
	 */
	public final int compareSum(IndexPair other) {
		if (row == other.row && col == other.col) {
			return 0;
		}
		int a = row + col;
		int b = other.row + other.col;
		if (a > b) {
			return 1;
		}
		if (a < b) {
			return -1;
		}
		if (row > other.row) {
			return 1;
		}
		return -1;
	}

	/**
	 * Equals implementation
	 *
	 * @param other other object
	 * @return true if the same
	 */
	@Override
	public final boolean equals(Object other) {
		if (other == null)
			return false;
		if (this == other)
			return true;
		if (!(other instanceof IndexPair))
			return false;
		IndexPair otherIndexPair = (IndexPair)other;
		if (row == otherIndexPair.row && col == otherIndexPair.col) {
			return true;
		}
		return false;
	}

	/**
	 * Simple hash code
	 *
	 * @return hash code
	 */
	@Override
	public final int hashCode() { return 1234 * row + col; }

	/**
	 * For compareTo interface
	 */
	@Override
	public final int compareTo(Object other) {
		// Throws ClassCastException for anything that is not an IndexPair.
		return compareSum((IndexPair) other);
	}
}
