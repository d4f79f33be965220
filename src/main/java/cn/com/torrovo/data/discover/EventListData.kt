/*
 * Extends BaseBean with a nullable list of PromoEventData held in obj.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class EventListData(
    var obj: List<PromoEventData>?
): BaseBean()
