/*
 * Mutable holder of security verification details; every field is nullable, so readers must handle
 * any of them being absent.
 */
package cn.com.torrovo.ui.card.otp.data

import androidx.annotation.Keep

@Keep
data class SecurityVerifyBean(
    var srcId: String?,
    var businessCode: String?,
    var businessType: String?,
    var subBusinessType: String?,
    var businessId: String?,
    var deviceId: String?,
    var nextVerifyList: List<String>?,
    var riskAdvice: Int?,
    var forwardUrl: String?
)
