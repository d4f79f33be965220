package unnamed

/**
 * What the residence picker pages have chosen so far: the country, then the province and city, each
 * as its id or code and its English name.
 */
data class SelectionState(
    val countryId: String = "",
    val countryEn: String = "",
    val provinceCode: String = "",
    val provinceEn: String = "",
    val cityCode: String = "",
    val cityEn: String = ""
)
