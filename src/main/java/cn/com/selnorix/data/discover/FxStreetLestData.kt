/*
 * BaseBean response that carries a nullable mutable FxStreetBaseData list directly, with no
 * FxStreetBeanList wrapper around it.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.discover.FxStreetBaseData

@Keep
class FxStreetLestData(val data: MutableList<FxStreetBaseData>?): BaseBean()
