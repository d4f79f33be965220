/*
 * Carries a single nullable, mutable url string, the only field here.
 */
package cn.com.torrovo.data.profile

import androidx.annotation.Keep

@Keep
data class TelegramGetBotIdObjBean(
    var url:String?
)
