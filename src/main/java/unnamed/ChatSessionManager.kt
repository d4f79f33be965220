package unnamed

/**
 * The customer-service chat session of this process (see [ChatHelper]). The login page ends it
 * when it closes, so a chat does not stay open across a change of user.
 */
class ChatSessionManager private constructor() {

    private val session = Session()

    fun getSession(): Session = session

    /** One chat connection; it is open from the chat's start until [disconnect]. */
    class Session {
        @Volatile
        var isConnected = false
            private set

        fun disconnect() {
            isConnected = false
        }
    }

    companion object {
        val instance: ChatSessionManager by lazy { ChatSessionManager() }
    }
}
