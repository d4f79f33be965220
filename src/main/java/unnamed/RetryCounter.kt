package unnamed

/** How many times in a row the H5 page has failed to load; reset when the domain is switched. */
object RetryCounter {
    @JvmStatic
    var count = 0
}
