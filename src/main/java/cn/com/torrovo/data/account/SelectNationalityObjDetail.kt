/*
 * One nationality entry; every field, including isShow, is a nullable string defaulting to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SelectNationalityObjDetail(
    var id: String? = null,
    var nationality: String? = null,
    var nationalityCn: String? = null,
    var isShow: String? = null
):Serializable
