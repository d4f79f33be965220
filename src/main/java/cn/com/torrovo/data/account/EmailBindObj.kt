package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The user signed in after binding a phone or e-mail.
 */
@Keep
data class EmailBindObj(
    var userId: String? = null,
    var token: String? = null,
    var xtoken: String? = null,
    var userNick: String? = null,
    var pic: String? = null,
    var code: String? = null,
    var countryCode: String? = null,
    var userRegion: String? = null,
    var accountRegion: String? = null,
    var regulator: String? = null,
    var countryId: String? = null,
    var emailEventID: String? = null,
)
