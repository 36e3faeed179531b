/*
 * Holds at most capacity items and keeps the smallest by natural order; both methods lock on the
 * list, and getSorted returns a sorted copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BoundedSortedList<X extends Comparable> {
   private int capacity;
   private List<X> items = new ArrayList<X>();

   public BoundedSortedList(int capacity) {
      this.capacity = capacity;
   }

   public final synchronized void add(X item) {
      this.items.add(item);
      if (this.items.size() > this.capacity) {
         // drop the largest element once the list is over capacity
         Collections.sort(this.items);
         // After sorting, index capacity is the single surplus item and the largest.
         this.items.remove(this.capacity);
      }

   }

   public final synchronized List<X> getSorted() {
      Collections.sort(this.items);
      return new ArrayList<X>(this.items);
   }

}
