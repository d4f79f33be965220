package unnamed

/**
 * An entity with a value and a [TextUnitType].
 */
@kotlin.jvm.JvmInline
value class TextUnit @PublishedApi internal constructor(
  @PublishedApi
  internal val packedValue: Long
) {
  // Bits 32..39 of the packed value hold the index of the type
  val rawType: Long get() = packedValue and 0xFF00000000

  /**
   * Returns the type.
   */
  val type: TextUnitType get() = TextUnitTypes[(rawType ushr 32).toInt()]

  /**
   * Returns the value.
   */
  val value: Float get() = Float.fromBits((packedValue and 0xFFFFFFFF).toInt())

  override fun toString(): String {
    return when (type) {
      TextUnitType.Unspecified -> "Unspecified"
      // Example: a value of 14 with type Sp prints "14.0.sp".
      TextUnitType.Sp -> "$value.sp"
      TextUnitType.Em -> "$value.em"
      else -> "Invalid"
    }
  }

  companion object {
    /**
     * Array order matches the index stored in bits 32..39: 0 is Unspecified, 1 is Sp, 2 is Em.
     * Larger indices throw when read.
     */
    private val TextUnitTypes = arrayOf(TextUnitType.Unspecified, TextUnitType.Sp, TextUnitType.Em)

    /**
     * Represents an unspecified [TextUnit].
     */
    val Unspecified = pack(0L, Float.NaN)
  }
}
