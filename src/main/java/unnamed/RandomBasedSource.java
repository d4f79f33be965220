/*
 * Adapts a java.util.Random supplied by subclasses to Kotlin's Random API by delegating each draw
 * to it.
 */
package unnamed;

import java.util.Random;

import kotlin.random.RandomKt;

public abstract class RandomBasedSource extends kotlin.random.Random {
  public abstract Random getRandom();

  @Override
  public int nextInt() {
    return getRandom().nextInt();
  }

  @Override
  public long nextLong() {
    return getRandom().nextLong();
  }

  @Override
  public int nextInt(int bound) {
    return getRandom().nextInt(bound);
  }

  @Override
  public int nextBits(int bits) {
    // Keeps the top `bits` bits of one 32-bit draw, so bits 8 yields values from 0 to 255.
    return RandomKt.takeUpperBits(getRandom().nextInt(), bits);
  }
}
