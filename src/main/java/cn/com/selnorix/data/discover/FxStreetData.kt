/*
 * BaseBean response holding an optional FxStreetBeanList; other classes can read data, but only
 * this class can reassign it.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean
import cn.com.torrovo.data.discover.FxStreetBeanList

@Keep
class FxStreetData : BaseBean() {
    var data: FxStreetBeanList? = null
        private set
}
