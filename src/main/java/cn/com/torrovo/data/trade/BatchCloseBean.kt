/*
 * Holds the nullable status and portfolio id of a batch close.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

@Keep
class BatchCloseBean {
    var status : Boolean? = null
    var portfolioId : String? = null
}
