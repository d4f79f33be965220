/*
 * Holds an agent link's account, payment, fee and review fields, every one nullable, with amounts,
 * percentages and times kept as unparsed strings.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * Stops code shrinking from renaming or removing these properties.
 */
@Keep
data class AgentLinkBean(
    val accountId:String?,
    val crmUserId:String?,
    val allowReapply: Boolean?,
    val agentPaymentAccount: String?,
    val agentPaymentAccountCurrency: String?,
    val paymentSid: String?,
    val paymentCrmUserId: String?,
    val agentFeePercentage: String?,
    val scope: Int?,
    val message: String?,
    val approveStatus: Int?,
    val allowReapplyTime: String?,
    val reviewTime: String?,
    val totalPaidAgentFee: String?,
    val lastAgentFeePayment: String?,
    val signalCurrency: String?,
)
