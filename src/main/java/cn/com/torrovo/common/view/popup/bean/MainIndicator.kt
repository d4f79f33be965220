/*
 * Groups optional ListCount3 settings for six indicators; every field defaults to null, so an
 * empty instance is valid.
 */
package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MainIndicator(
    var ma: ListCount3? = null,
    var ema: ListCount3? = null,
    var boll: ListCount3? = null,
    var mike: ListCount3? = null,
    var bbi: ListCount3? = null,
    var sar: ListCount3? = null
): Serializable
