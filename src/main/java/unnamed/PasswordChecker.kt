package unnamed

/** The character rules of a new password, checked one by one for the rule list under the field. */
object PasswordChecker {

    @JvmStatic
    fun containsLetter(pwd: String?): Boolean = pwd?.any { it in 'a'..'z' || it in 'A'..'Z' } == true

    @JvmStatic
    fun containsDigit(pwd: String?): Boolean = pwd?.any { it in '0'..'9' } == true

    /** A printable ASCII character that is neither a letter nor a digit, such as ! or #. */
    @JvmStatic
    fun containsSymbol(pwd: String?): Boolean = pwd?.any { it in '!'..'~' && !it.isLetterOrDigit() } == true
}
