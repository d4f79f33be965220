/*
 * Status response whose nullable data wraps a single integer status.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class NDBStatusBean(
   val data: Data?,
) : BaseBean() {
   @Keep
   data class Data(
      val status: Int
   )
}
