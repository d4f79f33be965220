/*
 * Open base for responses; msg is only settable inside this class, other fields publicly.
 */
package cn.com.torrovo.data

import androidx.annotation.Keep

@Keep
open class BaseBean {
    var code: String? = null
    var msg: String? = null
        private set

    var info: String? = null
    var msgInfo: String? = null
    var resultCode: String? = null
}
