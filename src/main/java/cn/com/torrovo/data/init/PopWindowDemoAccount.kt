package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * The demo account's state; demoCode "10100026" is an error whose text is demoMsg.
 */
@Keep
data class PopWindowDemoAccount(
    var demoCode: String? = null,
    var demoMsg: String? = null,
)
