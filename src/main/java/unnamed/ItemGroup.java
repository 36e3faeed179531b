/*
 * Mutable pairing of a set of index pairs with a total weight; both fields are public.
 */
package unnamed;

import java.util.Set;

public final class ItemGroup {
    public Set<IndexPair> members;
    public double totalWeight;

    public ItemGroup(Set<IndexPair> members, double totalWeight) {
        this.members = members;
        this.totalWeight = totalWeight;
    }
}
