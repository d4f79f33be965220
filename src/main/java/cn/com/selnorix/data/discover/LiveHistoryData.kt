/*
 * BaseBean response that pairs a nullable HistoryData with a nullable Long total.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import cn.com.selnorix.data.BaseBean

@Keep
data class LiveHistoryData(val data: HistoryData?, val total: Long?) : BaseBean()
