package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

/**
 * One deposit, withdrawal or transfer in the funds history. actionCode picks the details page.
 */
@Keep
data class ManageFundsObjFundFlows(
    var actionCode: String? = null,
    var orderNo: String? = null,
    var actionName: String? = null,
    var amount: String? = null,
    var currency: String? = null,
    var createdTime: String? = null,
    var tranStatus: String? = null,
)
