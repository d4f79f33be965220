package unnamed

import java.io.IOException

/**
 * IOException with a message and an optional cause.
 */
class WrappedIOException(
    message: String?,
    cause: Throwable? = null
) : IOException(message, cause)
