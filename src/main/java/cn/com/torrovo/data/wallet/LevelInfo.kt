/*
 * Describes one level entry used by KYCLevelInfoData: a code, a pass flag, a status number with
 * its text, and two submission flags, all nullable.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class LevelInfo(
    val levelCode: String? = null,
    val  passFlag: Boolean? = null,
    val levelStatus: Int? = null,
    val levelStatusDesc: String? = null,
    val submitBasicInfo: Boolean? = null,
    val submitPoiInfoFlag: Boolean? = null
)
