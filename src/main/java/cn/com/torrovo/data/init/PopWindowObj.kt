/*
 * Holds the nullable fields of a pop-up payload, mixing nested objects from this package and a
 * PushBean with plain strings and flags.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import cn.com.torrovo.data.msg.PushBean

/**
 * Only the first seven fields have defaults, and realAccount starts at false rather than null, so
 * callers must pass supervise through currentSwitch, though null is allowed.
 */
@Keep
data class PopWindowObj(
    val appEvent: PopWindowAppEvent? = null,
    val appVersion: PopWindowAppVersion? = null,
    val demoAccount: PopWindowDemoAccount? = null,
    val tokenExpire: String? = null,
    var realAccount: Boolean? = false,
    var accountApply: PushBean? = null,
    var stopLossCoupon: StopLossCoupon? = null,
    var supervise: String?,
    var isID: String?,
    // 满载礼
    val newerGiftActivityV2: NewerGiftActivityBean?,
    // 新的弹窗
    val bottomGuidePopUp: InAppBean.InAppData?,
    val display: Boolean?,
    val eeaCountry: Boolean?,
    val currentSwitch: Boolean?,
)
