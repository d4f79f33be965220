package unnamed

/**
 * The country of birth chosen on a picker page; [code] is the country's dialling code when the page
 * listed codes.
 */
class PlaceOfBirthBean : SelectInfo() {
    var code: String? = null
}
