package unnamed

/**
 * An email address that changed (bound, verified or used to log in), posted on the event bus.
 */
class EmailChangedEvent {
    @JvmField
    var email: String? = null

    fun setEmail(email: String?) {
        this.email = email
    }
}
