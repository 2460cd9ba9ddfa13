/*
 * Singleton comparator that swaps the arguments before compareTo. For example, compare(1, 2)
 * evaluates 2.compareTo(1), which is positive, so values sort descending. reversed returns the
 * NaturalOrder singleton.
 */
package comparisons;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class ReverseOrder implements Comparator<Comparable<Object>> {
   public static final ReverseOrder instance;

   private ReverseOrder() {
   }

   public int compare(Comparable<Object> a, Comparable<Object> b) {
      Intrinsics.checkNotNullParameter(a, "a");
      Intrinsics.checkNotNullParameter(b, "b");
      return b.compareTo(a);
   }

   public final Comparator<Comparable<Object>> reversed() {
      Comparator<Comparable<Object>> natural = NaturalOrder.instance;
      return natural;
   }

   static {
      ReverseOrder reverse = new ReverseOrder();
      instance = reverse;
   }
}
