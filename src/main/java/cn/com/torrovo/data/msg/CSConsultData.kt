package cn.com.torrovo.data.msg

import androidx.annotation.Keep

/**
 * The help-centre departments (consult/items).
 */
@Keep
class CSConsultData {
    var obj: CSConsultObj? = null
}
