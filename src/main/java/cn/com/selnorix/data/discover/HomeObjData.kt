/*
 * Home payload whose four fields are all nullable, so callers must null-check each one;
 * matchingProducts nests lists, for example [["a","b"],["c"]] holds two groups.
 */
package cn.com.selnorix.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.discover.PromoEventData

@Keep
class HomeObjData(
    val accountType: String?,
    val nextPubDataId: Int?,
    val matchingProducts: List<List<String>>?,
    val events: MutableList<PromoEventData>?
) {

}
