/*
 * Holds one agent request entry as nullable values; scope and approval status are integer codes,
 * while fees stay strings.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * Code shrinking leaves these property names intact.
 */
@Keep
data class AgentListBean(
    val agentRequestId:String?,
    val approveStatus:Int?,
    val avatar:String?,
    val nickname:String?,
    val reviewTime:String?,
    val agentFeePercentage:String?,
    val scope:Int?,
    val potentialClientBase:Int?,
    val message:String?,
    val clientIntroduced:String?,
    val agentFeePaid:String?,
    val strategyCurrency:String?,
)
