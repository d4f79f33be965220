/*
 * Version details: download path, force flag, notes and name; id defaults to 1.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
class AppVersionObj {
    var dlPath: String? = null
    var forceFlag: Int = 0
    var introduction: String? = null
    var versionName: String? = null
    var id = 1
}
