package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * The popups to show on the main page after start.
 */
@Keep
data class PopWindowBean(
    var data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        var obj: PopWindowObj? = null,
    )
}
