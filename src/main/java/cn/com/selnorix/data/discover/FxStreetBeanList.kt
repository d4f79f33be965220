/*
 * Holds an optional mutable list of FxStreetBaseData items and implements Serializable, so
 * instances can go through Java serialization.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FxStreetBeanList(val datas: MutableList<FxStreetBaseData> ? = null) : Serializable{

}
