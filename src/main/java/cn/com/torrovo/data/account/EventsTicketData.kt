package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.init.ImgAdvertInfoObj

/**
 * The events and the newcomer coupon (ticket) offered to the user, with the banners shown beside
 * it.
 */
@Keep
class EventsTicketData : BaseBean() {
    var data: Data? = null

    @Keep
    data class Data(
        var obj: Obj? = null
    )

    @Keep
    data class Obj(
        var couponType: String? = null,
        var amountDes: String? = null,
        var couponDes: String? = null,
        var aimUser: Int? = null,
        var remainDays: Int? = null,
        var adsenseContents: List<ImgAdvertInfoObj.Event?>? = null,
    )
}
