package cn.com.torrovo.history.data

import androidx.annotation.Keep

import cn.com.torrovo.util.GsonUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.UserSession

/**
 * The closed position to load the details of; account is taken from the session when the
 * instance is built.
 */
@Keep
data class HistoryDetailRequestParamsV2(
    val account: String = UserSession.getAccountNo(),
    val trstartTime: String = "",
    val trendTime: String = "",
    val positionId: String = "",
    val lastCloseOrderId: String = "",
) {
    fun toBody(): RequestBody {
        val map = hashMapOf(
            Pair("account", account),
            Pair("trstartTime", trstartTime),
            Pair("trendTime", trendTime),
            Pair("positionId", positionId),
            Pair("lastCloseOrderId", lastCloseOrderId)
        )
        return GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
    }
}
