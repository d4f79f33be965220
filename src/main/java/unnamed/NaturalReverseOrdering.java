/*
 * Orders Comparable values from largest to smallest as a serialisable singleton Guava Ordering.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.io.Serializable;

public final class NaturalReverseOrdering extends Ordering implements Serializable {
   private static final long serialVersionUID = 0L;
   public static final NaturalReverseOrdering INSTANCE = new NaturalReverseOrdering();

   /**
    * Makes deserialisation return the shared INSTANCE rather than a second copy.
    */
   private Object readResolve() {
      return INSTANCE;
   }

   @Override
   public int compare(Object left, Object right) {
      return this.compareReversed((Comparable)left, (Comparable)right);
   }

   @Override
   public Ordering reverse() {
      // Reversing a reversed natural order gives the plain natural order back.
      return Ordering.natural();
   }

   public int compareReversed(Comparable left, Comparable right) {
      Preconditions.checkNotNull(left);
      // Swaps the operands: compare(1, 2) evaluates 2.compareTo(1), which is positive, so 2 sorts
      // before 1. Identical references return 0 without calling compareTo.
      return left == right ? 0 : right.compareTo(left);
   }

   @Override
   public String toString() {
      return "Ordering.natural().reverse()";
   }
}
