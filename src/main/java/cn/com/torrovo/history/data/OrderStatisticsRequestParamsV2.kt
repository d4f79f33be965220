package cn.com.torrovo.history.data

import androidx.annotation.Keep

import cn.com.torrovo.util.GsonUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.UserSession
import unnamed.PairFactory
import unnamed.MapUtils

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
        val map = MapUtils.toHashMap(
            PairFactory.create("account", account),
            PairFactory.create("symbol", symbol),
            PairFactory.create("startTime", startTime),
            PairFactory.create("endTime", endTime)
        )
        return GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
    }
}
