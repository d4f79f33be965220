/*
 * Wraps a nullable CollectDataData payload in a BaseBean subclass.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class CollectDataBean(
    val data: CollectDataData?
) : BaseBean()
