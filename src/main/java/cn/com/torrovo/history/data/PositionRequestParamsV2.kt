/*
 * Carries one page query for closed positions and turns it into a JSON request body. The account
 * default is read from the session each time an instance is built. toBody copies every field into
 * a map and serialises it with Gson.
 */
package cn.com.torrovo.history.data

import androidx.annotation.Keep

import cn.com.torrovo.util.GsonUtil

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import unnamed.UserSession

/**
 * A page of closed positions. lastCloseTime and lastPositionId are the cursor of the page after
 * the last one loaded.
 */
@Keep
data class PositionRequestParamsV2(
    val account: String = UserSession.getAccountNo(),
    val symbol: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val pageNum: Int = 1,
    val pageSize: Int = 0,
    val lastCloseTime: String = "",
    val lastPositionId: String = "",
) {
    fun toBody(): RequestBody {
        // The JSON keys are the literal strings here, so renaming a property does not rename its
        // key. Empty strings are sent as "" and are not left out.
        val map = hashMapOf(
            Pair("account", account),
            Pair("symbol", symbol),
            Pair("startTime", startTime),
            Pair("endTime", endTime),
            Pair("pageNum", pageNum),
            Pair("pageSize", pageSize),
            Pair("lastCloseTime", lastCloseTime),
            Pair("lastPositionId", lastPositionId)
        )
        return GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
    }
}
