package unnamed

/**
 * 用一个 Long 打包的颜色空间标识。
 * 高 32 位和低 32 位各存一个整数。
 */
object ColorModel {
    val RGB: Long = pack(componentCount = 3, id = 0)
    val XYZ: Long = pack(componentCount = 3, id = 1)
    val LAB: Long = pack(componentCount = 3, id = 2)
    val CMYK: Long = pack(componentCount = 4, id = 3)

    private fun pack(componentCount: Int, id: Int): Long {
        // The mask stops a negative id value from sign-extending into the high word. For
        // example, pack(3, 2) is 0x0000000300000002.
        return (componentCount.toLong() shl 32) or (id.toLong() and 0xffffffffL)
    }

    /**
     * RGB, XYZ and LAB all have 3 components; CMYK has 4.
     */
    fun getComponentCount(colorSpace: Long): Int = (colorSpace shr 32).toInt()

    fun hashOf(colorSpace: Long): Int = colorSpace.hashCode()

    /**
     * This compares all 64 bits, so the same component count with different ids counts as different.
     */
    fun sameSpace(a: Long, b: Long): Boolean = a == b

    fun toSpaceName(colorSpace: Long): String {
        return when {
            sameSpace(colorSpace, RGB) -> "Rgb"
            sameSpace(colorSpace, XYZ) -> "Xyz"
            sameSpace(colorSpace, LAB) -> "Lab"
            sameSpace(colorSpace, CMYK) -> "Cmyk"
            else -> "Unknown"
        }
    }
}
