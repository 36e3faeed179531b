/*
 * Immutable pair of doubles; first is package-private, second public.
 */
package unnamed;

public class DoublePair {
   final double first;
   public final double second;

   public DoublePair(double first, double second) {
      this.first = first;
      this.second = second;
   }
}
