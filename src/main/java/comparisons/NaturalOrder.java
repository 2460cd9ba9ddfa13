/*
 * Singleton comparator that orders Comparable values ascending by their own compareTo and rejects
 * null arguments with an exception. reversed returns the ReverseOrder singleton, whose reversed
 * returns this one.
 */
package comparisons;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

final class NaturalOrder implements Comparator<Comparable<Object>> {
   public static final NaturalOrder instance;

   private NaturalOrder() {
   }

   public int compare(Comparable<Object> a, Comparable<Object> b) {
      Intrinsics.checkNotNullParameter(a, "a");
      Intrinsics.checkNotNullParameter(b, "b");
      return a.compareTo(b);
   }

   public final Comparator<Comparable<Object>> reversed() {
      Comparator<Comparable<Object>> reverse = ReverseOrder.instance;
      return reverse;
   }

   static {
      NaturalOrder natural = new NaturalOrder();
      instance = natural;
   }
}
