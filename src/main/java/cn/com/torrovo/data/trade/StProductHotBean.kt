/*
 * Response with code, message, and a map from string keys to string lists.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class StProductHotBean {
    var code: String? = null
    var msg: String? = null
    var data: HashMap<String,List<String>>? = null
}
