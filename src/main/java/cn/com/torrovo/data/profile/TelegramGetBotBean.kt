/*
 * Wraps a TelegramGetBotIdObjBean payload alongside the fields inherited from BaseBean.
 */
package cn.com.torrovo.data.profile

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class TelegramGetBotBean(
    val data:TelegramGetBotIdObjBean?
): BaseBean()
