package unnamed

/**
 * 用一个 Long 打包的颜色空间标识。
 * 高 32 位和低 32 位各存一个整数。
 */
object ColorSpace2 {
    val RGB: Long = pack(id = 3, params = 0)
    val XYZ: Long = pack(id = 3, params = 1)
    val LAB: Long = pack(id = 3, params = 2)
    val CMYK: Long = pack(id = 4, params = 3)

    private fun pack(id: Int, params: Int): Long {
        // The mask stops a negative params value from sign-extending into the high word. For
        // example, pack(3, 2) is 0x0000000300000002.
        return (id.toLong() shl 32) or (params.toLong() and 0xffffffffL)
    }

    /**
     * RGB, XYZ and LAB all share model id 3.
     */
    fun getModelId(colorSpace: Long): Int = (colorSpace shr 32).toInt()

    fun hashOf(colorSpace: Long): Int = colorSpace.hashCode()

    /**
     * This compares all 64 bits, so the same id with different params counts as different.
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
