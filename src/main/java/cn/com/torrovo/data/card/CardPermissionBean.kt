package cn.com.torrovo.data.card

import androidx.annotation.Keep
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * One card benefit: its picture (a theme attribute), the benefit and the line under it.
 */
@Keep
@Parcelize
data class CardPermissionBean(
    var iconAttr: Int,
    var benefitText: String?,
    var benefitSubText: String?,
) : BaseOpenCardPermissionBean() {
    @IgnoredOnParcel
    override var type: Int = 1
}
