package unnamed

/**
 * Whether a user's fingerprint is bound to card payments on this device: the user is the logged-in
 * one and this device holds the user's fingerprint key.
 */
object TouchIdBindingManager {

    @JvmStatic
    fun isBound(userId: String): Boolean = UserIdMatcher.isCurrentUser(userId) && FingerprintKeyStore.hasKey(userId)

    /** Drops the device's key, so the binding must be made again. */
    @JvmStatic
    fun unbind(userId: String) {
        FingerprintKeyStore.deleteKey(userId)
    }
}
