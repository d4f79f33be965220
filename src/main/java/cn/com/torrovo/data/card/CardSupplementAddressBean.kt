/*
 * Holds the residence address added to a card application; every part is nullable and defaults to
 * null.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class CardSupplementAddressBean(
    var residenceCountryId: String? = null,
    var residenceStreet: String? = null,
    var residenceCity: String? = null,
    var residenceCountry: String? = null,
    var residencePostalCode: String? = null,
)
