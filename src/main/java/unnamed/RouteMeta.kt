package unnamed

/** A route: the path it answers to ("host/path" of a route URL) and the page that it opens. */
data class RouteMeta(
    val path: String,
    val destination: Class<*>,
)
