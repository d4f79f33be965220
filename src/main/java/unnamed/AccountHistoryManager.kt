package unnamed

/**
 * The phone numbers logged in with on this device, offered as the user types one: the account of
 * the last login is kept by the session.
 */
class AccountHistoryManager private constructor() {

    /** The remembered numbers that start with [keyword] and are longer; empty for a blank keyword. */
    fun findSuggestions(keyword: String): List<String> {
        if (keyword.isBlank()) return emptyList()
        return listOf(UserSession.getUserTel())
            .filter { it.isNotBlank() && it.startsWith(keyword) && it != keyword }
            .distinct()
    }

    companion object {
        private val manager by lazy { AccountHistoryManager() }

        @JvmStatic
        fun getInstance(): AccountHistoryManager = manager
    }
}
