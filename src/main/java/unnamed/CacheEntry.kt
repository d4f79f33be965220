package unnamed

/** An entry of a [SuspendCache], stored and looked up under its [key]. */
interface CacheEntry {
    fun key(): Long
}
