package unnamed;

import java.util.Random;

/**
 * Every method delegates to getRandom(), which subclasses supply.
 */
public abstract class RandomBasedSource extends BaseRandomSource {
  public abstract Random getRandom();

  @Override
  public int nextInt2() {
    return getRandom().nextInt();
  }

  @Override
  public long nextLong2() {
    return getRandom().nextLong();
  }

  @Override
  public int nextIntBounded(int bound) {
    // java.util.Random throws IllegalArgumentException when bound is zero or less.
    return getRandom().nextInt(bound);
  }

  @Override
  public int nextBits(int bits) {
    return RandomUtils.takeTopBits(getRandom().nextInt(), bits);
  }
}
