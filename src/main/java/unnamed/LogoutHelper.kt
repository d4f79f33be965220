package unnamed

/**
 * Ends the signed-in state on this device: the stored session, and the user attached to crash
 * and analytics reports.
 */
class LogoutHelper private constructor() {

    fun onLogout() {
        UserSession.clear()
        CrashReporter.clearUser()
        AnalyticsTracker.logout()
    }

    companion object {
        private val helper by lazy { LogoutHelper() }

        @JvmStatic
        fun getInstance(): LogoutHelper = helper
    }
}
