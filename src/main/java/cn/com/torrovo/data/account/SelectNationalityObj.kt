/*
 * Groups nationality entries under one letter heading; either field may be null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SelectNationalityObj(
    var letterName: String? = null,
    var list: MutableList<SelectNationalityObjDetail>? = null
):Serializable
