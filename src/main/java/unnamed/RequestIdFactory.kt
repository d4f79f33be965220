package unnamed

import java.util.UUID

/** A new id for each request that the server must not process twice. */
object RequestIdFactory {

    @JvmStatic
    fun create(): String = UUID.randomUUID().toString().replace("-", "")
}
