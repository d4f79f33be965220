/*
 * Runs a block through the given runner, passing NullSupplier so the runner's second argument
 * always yields null.
 */
package unnamed;

public abstract class SuspendHelper {
   public static final Object runWithNull(BlockRunner runner, RunBlock block) {
      return runner.run(block, NullSupplier.INSTANCE);
   }
}
