/*
 * Trims the text and treats blank, "null" or "--" as invalid, then strips commas: "0.00" is
 * invalid, while "1,000" and "abc" are not.
 */
package unnamed

/**
 * 接口返回的占位值判定：空、"null"、"--" 或数值为 0 的金额都视为无效
 */
object BlankChecker {

    @JvmStatic
    fun isInvalidValue(value: String?): Boolean {
        val text = value?.trim()
        if (text.isNullOrEmpty() || text.equals("null", ignoreCase = true) || text == "--") return true
        val number = text.replace(",", "").toBigDecimalOrNull() ?: return false
        return number.signum() == 0
    }
}
