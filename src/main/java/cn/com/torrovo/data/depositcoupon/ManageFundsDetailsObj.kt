package cn.com.torrovo.data.depositcoupon

import androidx.annotation.Keep

/**
 * One deposit or withdrawal order. transCode is the state code; isShowRetry offers a retry. A
 * withdrawal also carries its method, state (statusCode, orderStatus), order number, time and
 * the reasons it was turned down.
 */
@Keep
data class ManageFundsDetailsObj(
    var currency: String? = null,
    var transCode: String? = null,
    var tranStatus: String? = null,
    var amount: String? = null,
    var proccessNote: String? = null,
    var createdTime: String? = null,
    var iconUrl: String? = null,
    var payType: String? = null,
    var orderNo: String? = null,
    var userName: String? = null,
    var accountId: String? = null,
    var isShowRetry: Boolean? = null,
    var withdrawMethod: String? = null,
    var failReason: String? = null,
    var orderStatus: String? = null,
    var applyTime: String? = null,
    var orderNum: String? = null,
    var afRejectionReason: String? = null,
    var statusCode: String? = null,
)
