/*
 * Pairs a name with a checked flag, extending BaseBean and marked @Keep.
 */
package cn.com.torrovo.signals.stsignal

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class SelectDataBean (var name: String,var isCheck:Boolean ) : BaseBean()
