package unnamed

/** Whether a user id that the server sent back is the logged-in user's. */
object UserIdMatcher {

    @JvmStatic
    fun isCurrentUser(userId: String): Boolean = userId.isNotEmpty() && userId == UserSession.getUserId()
}
