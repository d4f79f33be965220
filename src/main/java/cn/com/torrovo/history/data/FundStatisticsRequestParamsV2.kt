/*
 * Builds the body of the fund statistics request. Four fields go into a map, the map becomes JSON,
 * and the JSON is wrapped as an OkHttp body.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep

import cn.com.torrovo.util.GsonUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.UserSession

@Keep
data class FundStatisticsRequestParamsV2(
    val account: String = UserSession.getAccountNo(),
    val fundType: String = "",
    val startTime: String = "",
    val endTime: String = "",
) {

    fun toBody(): okhttp3.RequestBody {
        // The keys are written out by hand, so renaming a property does not change the JSON.
        val map = hashMapOf(
            Pair("account", account),
            Pair("fundType", fundType),
            Pair("startTime", startTime),
            Pair("endTime", endTime)
        )

        // The media type is set to application/json.
        return GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
    }

}
