package unnamed

/**
 * Checks e-mail addresses, nicknames and the character rules that password fields show.
 */
object EmailValidator {

    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    private val NICKNAME = Regex("^[A-Za-z0-9 ]+$")

    /** Whether [email], trimmed, is a well-formed address (name@domain.tld). */
    @JvmStatic
    fun isValidEmail(email: CharSequence?): Boolean = email != null && EMAIL.matches(email.trim())

    /** Whether [nickname] holds only letters, digits and spaces. */
    @JvmStatic
    fun isValidNickname(nickname: CharSequence?): Boolean = nickname != null && NICKNAME.matches(nickname)

    @JvmStatic
    fun hasNumber(text: CharSequence?): Boolean = text?.any { it in '0'..'9' } == true

    /** Whether [text] holds a Latin letter, upper or lower case. */
    @JvmStatic
    fun hasLetter(text: CharSequence?): Boolean = text?.any { it in 'a'..'z' || it in 'A'..'Z' } == true

    @JvmStatic
    fun hasUpperCase(text: CharSequence?): Boolean = text?.any { it in 'A'..'Z' } == true

    @JvmStatic
    fun hasUpperAndLowerCase(text: CharSequence?): Boolean =
        hasUpperCase(text) && text?.any { it in 'a'..'z' } == true

    /** Whether [text] holds a character that is neither a letter, a digit nor white space. */
    @JvmStatic
    fun hasSpecialChar(text: CharSequence?): Boolean =
        text?.any { !it.isLetterOrDigit() && !it.isWhitespace() } == true
}
