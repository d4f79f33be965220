/*
 * BaseBean response whose data defaults to null and wraps LiveInfoBean, which in turn wraps
 * LiveInfoDetailBean.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import cn.com.selnorix.data.BaseBean

@Keep
data class LiveInfoData(val data: LiveInfoBean? = null) : BaseBean() {

}
