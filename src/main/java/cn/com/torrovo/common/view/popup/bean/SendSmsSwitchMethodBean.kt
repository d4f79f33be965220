/*
 * Links an icon resource id and a channel name to a SendCodeType; all three fields are required
 * and mutable.
 */
package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep
import cn.com.torrovo.page.login.SendCodeType

@Keep
data class SendSmsSwitchMethodBean(
    var iconResId: Int,
    var channelName: String,
    var sendCodeType: SendCodeType,
)
