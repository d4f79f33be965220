/*
 * Holds nullable process details such as step, user, platform and account flags, so callers set
 * only the fields they have.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * emailEventID is the only parameter without a default, so it must always be passed; nationalityId
 * and countryId default to -1 rather than null.
 */
@Keep
data class SaveProcessObj(
    var userId: String? = null,
    var step: String? = null,
    var email: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var dob: String? = null,
    var tradingPlatform: String? = null,
    var accountType: String? = null,
    var currency: String? = null,
    var accountCreated: Boolean? = null,
    var accountReadOnly: Boolean? = null,
    var source: String? = null,
    var skipNextStep: Boolean? = null,
    var hideAccountType: Boolean? = null,
    var nationalityId: Int = -1,
    var countryId: Int = -1,
    var flag: Boolean? = null,
    val emailEventID: String?,
    var appraisal: Boolean? = null,
    var type: Int? = null,
    var verifyMethod: String? = null,
)
