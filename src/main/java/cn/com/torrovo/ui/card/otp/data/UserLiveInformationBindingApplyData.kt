/*
 * Holds binding-apply fields that are all nullable, down to the items of nextVerifyList, so
 * readers must check each one; @Keep stops shrinking from removing or renaming them.
 */
package cn.com.torrovo.ui.card.otp.data

import androidx.annotation.Keep

@Keep
data class UserLiveInformationBindingApplyData(
    val enabled: Boolean?,
    val srcId: String?,
    val businessCode: String?,
    val businessType: String?,
    val subBusinessType: String?,
    val businessId: String?,
    val deviceId: String?,
    val nextVerifyList: List<String?>?,
    val riskAdvice: Int?,
    val forwardUrl: String?,
)
