/*
 * Models a response that holds a nullable list of in-app entries, each with timing, display, image
 * and jump-target fields, all nullable.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.common.view.popup.NewVersionGuideBean
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.msg.PushBean

@Keep
data class InAppBean(var data: MutableList<InAppData>? = null) : BaseBean() {
    /**
     * All fields but the last two are mutable and default to null; promoLibraryName and
     * originalEventDesc have no default, so every construction must pass them, even as null.
     */
    @Keep
    data class InAppData(
        var appJumpDefModel: PushBean? = null,
        var autoCloseTime: Long? = null,
        var displayLocation: String? = null,
        var endTime: String? = null,
        var eventId: String? = null,
        var eventsDesc: String? = null,
        var eventsHot: Int? = null,
        var eventsName: String? = null,
        var eventsStatus: Int? = null,
        var id: Int? = null,
        var imgType: Int? = null,
        var imgUrl: String? = null,
        var longTerm: Int? = null,
        var startTime: String? = null,
        var imgList: MutableList<NewVersionGuideBean>? =null,
        val promoLibraryName: String?,
        val originalEventDesc: String?
    )
}
