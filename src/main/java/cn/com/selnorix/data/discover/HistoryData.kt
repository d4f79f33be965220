package cn.com.selnorix.data.discover

import androidx.annotation.Keep

/**
 * obj may be null, so callers must check it before use.
 */
@Keep
data class HistoryData(val obj: Obj?)
