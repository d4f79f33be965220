package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

/**
 * Whether withdrawal goes through the H5 page; h5Url is that page.
 */
@Keep
data class NeedH5WithdrawData(
    var obj: Obj? = null,
) {
    @Keep
    data class Obj(
        var h5Url: String? = null,
    )
}
