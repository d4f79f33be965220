package cn.com.torrovo.data.card

import androidx.annotation.Keep
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * The application-threshold row: its title and two label/text pairs (POI, POA).
 */
@Keep
@Parcelize
data class CardThresholdPermissionFullBean(
    var item0_cn: String?,
    var item0_content1: String?,
    var item0_content2: String?,
    var item0_content3: String?,
    var item0_content4: String?,
) : BaseOpenCardPermissionBean() {
    @IgnoredOnParcel
    override var type: Int = 2
}
