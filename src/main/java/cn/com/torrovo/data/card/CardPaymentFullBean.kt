package cn.com.torrovo.data.card

import androidx.annotation.Keep
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The payment-limit row: title, icon resource, amount, its currency and the line under it.
 */
@Keep
@Parcelize
data class CardPaymentFullBean(
    var item0_cn: String?,
    var item0_icon: Int,
    var item0_value: String?,
    var item0_value_currency: String?,
    var item0_description: String?,
) : BaseOpenCardPermissionBean() {
    @IgnoredOnParcel
    override var type: Int = 3
}
