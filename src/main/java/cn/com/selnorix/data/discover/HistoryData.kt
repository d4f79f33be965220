/*
 * Data class wrapping one nullable Obj, so its equality and copy depend only on that obj value.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.discover.Obj

@Keep
data class HistoryData(val obj: Obj?)
