package cn.com.torrovo.data.msg

import androidx.annotation.Keep

/**
 * The customer-service contacts: per region its area name, phone numbers and email.
 */
@Keep
data class CSContactusData(
    var obj: List<CSContactusObj>? = null,
) {
    @Keep
    data class CSContactusObj(
        var area: String? = null,
        var phonelist: List<String>? = null,
        var email: String? = null,
    )
}
