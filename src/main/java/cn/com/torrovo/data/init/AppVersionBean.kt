/*
 * Response wrapper whose data holds the app version, null when absent.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
class AppVersionBean : BaseBean() {
    var data: AppVersionData? = null
}
