package unnamed

/**
 * The country of residence, with its state and suburb, that a picker page posts on the event bus.
 * [country] is the country's English name.
 */
open class SelectResidenceEvent : SelectInfo() {
    var country: String? = null
}
