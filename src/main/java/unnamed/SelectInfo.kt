package unnamed

/**
 * A place chosen on a picker page: the country, state and suburb, each as its id and its name.
 */
open class SelectInfo {
    var countryId: String? = null
    var countryName: String? = null
    var state: String? = null
    var stateName: String? = null
    var suburb: String? = null
    var suburbName: String? = null
}
