package unnamed

/**
 * Completions of an email address being typed: once the user has typed the name and "@", the
 * common mail domains that start with what follows the "@".
 */
class EmailSuggestionProvider private constructor() {

    private val domains = listOf("gmail.com", "yahoo.com", "outlook.com", "hotmail.com", "icloud.com")

    fun getSuggestions(input: String): List<String> {
        val at = input.indexOf('@')
        if (at <= 0 || input.indexOf('@', at + 1) >= 0) return emptyList()
        val name = input.substring(0, at)
        val typedDomain = input.substring(at + 1)
        return domains.filter { it.startsWith(typedDomain, ignoreCase = true) && it != typedDomain }
            .map { "$name@$it" }
    }

    companion object {
        private val provider by lazy { EmailSuggestionProvider() }

        @JvmStatic
        fun getInstance(): EmailSuggestionProvider = provider
    }
}
