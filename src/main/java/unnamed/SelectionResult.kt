package unnamed

/**
 * The residence that the picker pages post when the user has chosen down to the last level: the
 * country, province and city, each as its id or code and its English name. Receivers read it as a
 * [SelectResidenceEvent], with the province as the state and the city as the suburb.
 */
class SelectionResult(
    countryId: String,
    val countryEn: String,
    val provinceCode: String,
    val provinceEn: String,
    val cityCode: String,
    val cityEn: String
) : SelectResidenceEvent() {
    init {
        this.countryId = countryId
        countryName = countryEn
        country = countryEn
        state = provinceCode
        stateName = provinceEn
        suburb = cityCode
        suburbName = cityEn
    }
}
