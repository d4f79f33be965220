/*
 * Nests the newcomer events reply as data.obj of a BaseBean reply, holding the newcomer gift
 * groups, the time-limited group and the refer activity. Its show and done flags are strings, not
 * booleans.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

/**
 * The newcomer events page: which event groups show ("1") and whether each is done ("1").
 */
@Keep
data class WbpStatusData(
    var data: Data? = null
) : BaseBean() {
    @Keep
    data class Data(
        var obj: Obj? = null,
    )

    @Keep
    data class Obj(
        var newerGiftActivity: NewerGiftActivity? = null,
        var timeLimitActivity: ActivityGroup? = null,
        var refer: Activity? = null,
    )

    /**
     * Groups the newcomer gift activities by the task they reward, with the terms link and the
     * page background.
     */
    @Keep
    data class NewerGiftActivity(
        var openAccountActivities: ActivityGroup? = null,
        var depositActivities: ActivityGroup? = null,
        var tradeActivities: ActivityGroup? = null,
        var referActivities: ActivityGroup? = null,
        var tcLink: String? = null,
        var backgroundImage: String? = null,
    )

    @Keep
    data class ActivityGroup(
        var isShow: String? = null,
        var isDone: String? = null,
        var isJoinTogether: String? = null,
        var activities: List<Activity>? = null,
    )

    /**
     * One activity; the same type also serves as the refer entry of Obj.
     */
    @Keep
    data class Activity(
        var activityName: String? = null,
        var activityUrl: String? = null,
        var linkType: String? = null,
        var textContent: String? = null,
    )
}
