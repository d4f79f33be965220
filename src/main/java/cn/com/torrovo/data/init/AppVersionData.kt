/*
 * Nests the version details as obj inside the version response.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
class AppVersionData {
    var obj: AppVersionObj? = null
}
