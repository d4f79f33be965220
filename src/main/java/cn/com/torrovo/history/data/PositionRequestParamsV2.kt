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
        val map = MapUtils.toHashMap(
            PairFactory.create("account", account),
            PairFactory.create("symbol", symbol),
            PairFactory.create("startTime", startTime),
            PairFactory.create("endTime", endTime),
            PairFactory.create("pageNum", pageNum),
            PairFactory.create("pageSize", pageSize),
            PairFactory.create("lastCloseTime", lastCloseTime),
            PairFactory.create("lastPositionId", lastPositionId)
        )
        return GsonUtil.toJson(map).toRequestBody("application/json".toMediaTypeOrNull())
    }
}
