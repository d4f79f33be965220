/*
 * Holds the fields of a live account application saved part way through. Every field is nullable
 * and defaults to null, so a partly filled application can be held as it is. The class's one
 * method tells a copy-trading application apart from the others.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The live account application saved so far. supervisionType "1" means a copy-trading account.
 */
@Keep
data class RealAccountCacheObj(
    var title: String? = null,
    var idType: Int? = null,
    var address: String? = null,
    var unitApt: String? = null,
    var verifyMethod: String? = null,
    var supervisionType: String? = null,
    var updateEmail: Boolean? = null,
    var email: String? = null,
    var firstName: String? = null,
    var middleName: String? = null,
    var lastName: String? = null,
    var dob: String? = null,
    var nationalityId: String? = null,
    var nationalityName: String? = null,
    var placeOfBirth: String? = null,
    var placeOfName: String? = null,
    var countryId: String? = null,
    var countryName: String? = null,
    var state: String? = null,
    var stateName: String? = null,
    var suburb: String? = null,
    var suburbName: String? = null,
    var postcode: String? = null,
    var readingProtocol: Int? = null,
    var type: Int? = null,
    var emailEventID: String? = null,
    var skipNextStep: Boolean? = null,
    var appraisal: Boolean? = null,
) {
    /**
     * The literal comes first, so a null supervisionType gives false, and any other value, such as
     * "0", also gives false.
     */
    fun isStAccountType(): Boolean = "1" == supervisionType
}
