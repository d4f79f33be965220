package cn.com.torrovo.history.data

import androidx.annotation.Keep

import cn.com.torrovo.util.GsonUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.UserSession

/**
 * The totals of closed positions over a time range; account is taken from the session when the
 * instance is built.
 */
@Keep
data class OrderStatisticsRequestParamsV2(
    val account: String = UserSession.getAccountNo(),
    val symbol: String = "",
    val startTime: String = "",
    val endTime: String = "",
) {
    fun toBody(): RequestBody {
        val map = hashMapOf(
            Pair("account", account),
            Pair("symbol", symbol),
            Pair("startTime", startTime),
            Pair("endTime", endTime)
        )
        return GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
    }
}
