/*
 * Groups residence entries under one letterName, and list may be null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class ResidenceObj {

    @JvmField
    var letterName: String? = null
    @JvmField
    var list: MutableList<ResidenceObjList>? = null
}
