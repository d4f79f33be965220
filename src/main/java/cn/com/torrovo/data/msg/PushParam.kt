package cn.com.torrovo.data.msg

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * What a tapped push carries to the app (extra "fcm_data_p"): the push and its marketing rule, its
 * title, and the product or item that it leads to.
 */
@Keep
@Parcelize
data class PushParam(
    var id: String? = null,
    var product: String? = null,
    var ruleId: String? = null,
    var pushId: String? = null,
    var pushTitle: String? = null,
) : Parcelable
