/*
 * Pairs an image URL and an event ID, both empty strings by default, with an optional PushBean.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.msg.PushBean

@Keep
data class ProfileAdvertData (
    var appJumpDefModel : PushBean? = null,
    var imgUrl : String = "",
    var eventId : String = ""
)
