package unnamed

/** The currency of the account that is logged in. */
fun getCurrency(): String = UserSession.getCurrency()
