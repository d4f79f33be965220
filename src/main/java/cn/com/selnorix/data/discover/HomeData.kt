/*
 * Top of the home response chain, where each link is nullable: HomeData holds HomeDataBean, which
 * holds HomeObjData.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class HomeData(val data: HomeDataBean?) : BaseBean()
