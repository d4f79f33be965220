/*
 * Holds a single nullable string, obj, which stays null until it is assigned.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class RegisterJsonData {

    var obj: String? = null
}
