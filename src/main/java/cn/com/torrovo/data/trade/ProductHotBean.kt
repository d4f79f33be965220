/*
 * Extends BaseBean with a nullable payload of string-list maps.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

import java.util.ArrayList

@Keep
class ProductHotBean: BaseBean() {

    @Keep
    class Data {

        /**
         * Each element maps a key to a list of strings.
         */
        var obj: ArrayList<Map<String, ArrayList<String>>>? = null
    }

    var data: Data? = null
}
