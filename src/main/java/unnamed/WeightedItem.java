/*
 * Weighted key that orders by weight and breaks ties with the key's compareSum. Equality needs the
 * same weight and an equal key, and the hash adds the key's hash to the weight's.
 */
package unnamed;

public final class WeightedItem implements Comparable {
    private double weight;
    public IndexPair key;

    public WeightedItem(double value, IndexPair key) {
        this.weight = value;
        this.key = key;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else if (!(other instanceof WeightedItem)) {
            return false;
        } else {
            WeightedItem otherSketchItem = (WeightedItem) other;
            return this.weight == otherSketchItem.weight && this.key.equals(otherSketchItem.key);
        }
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode() + Double.valueOf(this.weight).hashCode();
    }

    @Override
    public final int compareTo(Object o) {
        // An argument that is not a WeightedItem throws ClassCastException. A NaN weight is
        // neither greater nor smaller, so it falls through to the key comparison.
        WeightedItem si = (WeightedItem) o;
        if (this.weight > si.weight) {
            return 1;
        }

        if (this.weight < si.weight) {
            return -1;
        }

        return key.compareSum(si.key);
    }
}
