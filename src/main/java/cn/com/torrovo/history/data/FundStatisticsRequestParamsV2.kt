package cn.com.torrovo.history.data

import androidx.annotation.Keep

import cn.com.torrovo.util.GsonUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.UserSession
import unnamed.PairFactory
import unnamed.MapUtils

/**
 * account is taken from the session once, when the instance is created.
 */
@Keep
data class FundStatisticsRequestParamsV2(
    val account: String = UserSession.getAccountNo(),
    val fundType: String = "",
    val startTime: String = "",
    val endTime: String = "",
) {

    fun toBody(): okhttp3.RequestBody {
        val map = MapUtils.hashMapOf(
            PairFactory.create("account", account),
            PairFactory.create("fundType", fundType),
            PairFactory.create("startTime", startTime),
            PairFactory.create("endTime", endTime)
        )

        // Only the four mapped keys are sent, serialized as JSON and labeled application/json,
        // regardless of how the class itself would serialize.
        return GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
    }

}
