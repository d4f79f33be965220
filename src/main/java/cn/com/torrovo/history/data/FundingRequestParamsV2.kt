/*
 * Builds the newer funding history request and sends it as a JSON body. The account comes from the
 * session by default. lastDealId is mutable, so one instance can be updated between page requests
 * before toBody is called again.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.UserSession

@Keep
data class FundingRequestParamsV2(
    val account: String = UserSession.getAccountNo(),
    val fundType: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val pageNum: Int = 1,
    val pageSize: Int = 0,
    var lastDealId: String = "",
) {
    fun toBody(): RequestBody {
        // The map mixes String and Int values, so pageNum and pageSize serialize as JSON numbers;
        // HashMap keeps no key order.
        val map = hashMapOf(
            Pair("account", account),
            Pair("fundType", fundType),
            Pair("startTime", startTime),
            Pair("endTime", endTime),
            Pair("lastDealId", lastDealId),
            Pair("pageNum", pageNum),
            Pair("pageSize", pageSize)
        )
        // The media type string is a fixed valid value, so the parsed media type here is not null.
        return GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
    }
}
