package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.msg.PushBean

/**
 * The banners of a page; showClose "true" lets the user close them.
 */
@Keep
data class ImgAdvertInfoObj(
    var showClose: String? = null,
    var eventsList: List<Event>? = null,
) {
    @Keep
    data class Event(
        var eventId: String? = null,
        var imgUrl: String? = null,
        var appJumpDefModel: PushBean? = null,
    )
}
