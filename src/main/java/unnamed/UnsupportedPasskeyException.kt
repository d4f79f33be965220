package unnamed

/**
 * The device, or its credential provider, cannot create or use passkeys.
 */
class UnsupportedPasskeyException(message: String?, cause: Throwable? = null) : Exception(message, cause)
