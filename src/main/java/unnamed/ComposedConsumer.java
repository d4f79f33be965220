/*
 * A one-argument function that passes the same value to two functions in order, first then second,
 * and returns Unit. ChainedNode uses it to merge its callback with the upstream's. If first
 * throws, second does not run.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ComposedConsumer extends Lambda implements Function1 {
   public final Function1 first;
   public final Function1 second;

   public ComposedConsumer(Function1 first, Function1 second) {
      super(1);
      this.first = first;
      this.second = second;
   }

   public final void invokeBoth(Object value) {
      this.first.invoke(value);
      this.second.invoke(value);
   }

   @Override
   public Object invoke(Object value) {
      this.invokeBoth(value);
      return Unit.INSTANCE;
   }
}
