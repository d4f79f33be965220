/*
 * Wraps one nullable source id string, and @Keep stops shrinkers removing or renaming it.
 */
package cn.com.torrovo.data.card

import androidx.annotation.Keep

@Keep
data class OtpNoticeBean(var srcId: String?)
