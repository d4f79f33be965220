/*
 * BaseBean response whose data field is non-null and holds a single Data value.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import cn.com.selnorix.data.BaseBean

@Keep
data class HistoryMessageData(val data: Data) : BaseBean() {

}
